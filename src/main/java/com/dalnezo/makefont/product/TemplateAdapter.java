/*
 * Lists ProductTemplate entries, each with a name, cover, selected mark and download status ring,
 * using the same selection and status drawing as the fonts list. Tapping a template at status 2
 * whose content is null deletes its local file, resets it to status 1 and redraws the list instead
 * of selecting it. Otherwise a tap at status 2 makes it the single selection. Taps at status 1 or
 * 2 that pass these checks are reported, with the row view, to OnTemplateClickListener.
 * updateProgress reads the row's tag to confirm that the view still holds the template before
 * drawing.
 */
package com.dalnezo.makefont.product;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnezo.makefont.R;
import com.dalnezo.makefont.commbean.ProductTemplate;
import com.dalnezo.makefont.commutil.FileUtil;
import com.dalnezo.makefont.commutil.ImageLoadUtils;
import com.dalnezo.makefont.commview.ToastUtil;

import io.netopen.hotbitmapgg.library.view.RingProgressBar;

import java.io.File;
import java.util.ArrayList;

public class TemplateAdapter extends RecyclerView.Adapter<TemplateAdapter.TemplateHolder> {

    private Context context;

    private ArrayList<ProductTemplate> items = new ArrayList<>();

    private OnTemplateClickListener listener;

    public interface OnTemplateClickListener {
        void onTemplateClick(ProductTemplate template, View itemView);
    }

    /**
     * Stores the given list itself rather than a copy, so the caller and the adapter share it and
     * the click handler's status and selection changes land in the same objects; no notify is made
     * here.
     */
    public void setItems(ArrayList<ProductTemplate> items) {
        this.items = items;
    }

    void setListener(OnTemplateClickListener listener) {
        this.listener = listener;
    }

    class TemplateHolder extends RecyclerView.ViewHolder {

        ImageView cover;
        TextView nameText;
        ImageView selectedMark;

        View progressLayout;

        TemplateHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.item_note_edit_template_iv);
            nameText = (TextView) itemView.findViewById(R.id.item_note_edit_template_tv);
            selectedMark = (ImageView) itemView.findViewById(R.id.item_note_edit_template_selected);
            progressLayout = itemView.findViewById(R.id.item_note_edit_template_progress_layout);
        }
    }

    @Override
    public TemplateHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (context == null) {
            context = parent.getContext();
        }
        View view = LayoutInflater.from(context).inflate(R.layout.item_product_edit_template, parent, false);
        return new TemplateHolder(view);
    }

    @Override
    public void onBindViewHolder(final TemplateHolder holder, int position) {

        final ProductTemplate template = items.get(position);

        holder.itemView.setTag(R.id.item_product_edit_template, template);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the template that is already selected is ignored.
                if(template.isSelected()){
                    return;
                }
                if (template.getStatus() == 2) {
                    // A template at status 2 with null content has the file at its local path
                    // deleted and goes back to status 1 with no path; the tap stops there and
                    // never reaches the listener.
                    if (template.getContent() == null) {
                        ToastUtil.show("模板已损坏，请重新下载");
                        FileUtil.deleteFile(new File(template.getLocalPath()));
                        template.setStatus(1);
                        template.setLocalPath(null);
                        notifyDataSetChanged();
                        return;
                    }
                    // Clearing every other selection keeps at most one template selected;
                    // notifyDataSetChanged redraws all rows to move the mark.
                    for (ProductTemplate t : items) {
                        if (t.isSelected()) {
                            t.setSelected(false);
                        }
                    }
                    template.setSelected(true);
                    notifyDataSetChanged();
                }
                // Status 1 is reported without being selected; statuses other than 1 and 2 are
                // ignored.
                if(template.getStatus()== 2 || template.getStatus() == 1){
                    listener.onTemplateClick(template, holder.itemView);
                }
            }
        });

        holder.nameText.setText(template.getTemplateName());

        if(template.getId().equals("-1")){ //默认模板id为-1
            ImageLoadUtils.displayResourceImage(context, holder.cover, R.drawable.product_template_item_default_bg);
        }else{
            ImageLoadUtils.displayImageWithResId(context, holder.cover, template.getImageUrl(), R.drawable.product_template_item_default_bg);
        }

        // Both branches set the mark's visibility, so a reused row never shows a previous
        // template's mark.
        if (template.isSelected()) {
            holder.progressLayout.setVisibility(View.INVISIBLE);
            holder.itemView.findViewById(R.id.item_note_edit_template_status).setVisibility(View.INVISIBLE);
            holder.selectedMark.setVisibility(View.VISIBLE);
        } else {
            holder.selectedMark.setVisibility(View.INVISIBLE);
            updateProgress(holder.itemView, template.getProgress(), template.getStatus(), template.getId());
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    void updateProgress(View parentView, int state, int type, String templateID) {
        ProductTemplate template = (ProductTemplate) parentView.getTag(R.id.item_product_edit_template);
        // Ids are compared so that a view whose tag now holds a different template is left
        // untouched.
        if(templateID.equals(template.getId())){
            ImageView statusIV = (ImageView) parentView.findViewById(R.id.item_note_edit_template_status);
            View progressLayout = parentView.findViewById(R.id.item_note_edit_template_progress_layout);
            RingProgressBar progressBar = (RingProgressBar) parentView.findViewById(R.id.item_note_edit_template_progress);

            // The ring is set to 300 for statuses 1 and 4, 400 for status 2, and 300 plus the
            // progress for status 3, so a progress of 75 sets 375; any other type changes nothing.
            switch (type) {

                case 1: // 未下载
                    statusIV.setVisibility(View.VISIBLE);
                    statusIV.setImageResource(R.drawable.item_product_edit_template_download);
                    progressLayout.setVisibility(View.INVISIBLE);

                    progressBar.setProgress(300);

                    break;

                case 2: // 立即使用
                    statusIV.setVisibility(View.INVISIBLE);
                    statusIV.setBackgroundResource(R.drawable.item_product_edit_template_selected);
                    progressLayout.setVisibility(View.INVISIBLE);

                    progressBar.setProgress(400);
                    break;

                case 3: // 正在下载
                    statusIV.setVisibility(View.INVISIBLE);
                    if (progressLayout.getVisibility() == View.INVISIBLE) {
                        progressLayout.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(300+state);

                    break;

                case 4: // 开始下载
                    statusIV.setVisibility(View.INVISIBLE);
                    progressLayout.setVisibility(View.VISIBLE);
                    progressBar.setProgress(300);
                    break;
            }
        }
    }
}
