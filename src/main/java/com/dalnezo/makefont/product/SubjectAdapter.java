/*
 * Shows FontSubjectBean subjects as wide cover images whose height is derived from the screen
 * width, with a separate bottom margin on the last row. Tapping a row opens FontCategoryActivity
 * for that subject through startActivityForResult, using the adapter's context cast to
 * FontMarketActivity.
 */
package com.dalnezo.makefont.product;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.commbean.FontSubjectBean;
import com.dalnezo.makefont.commutil.AppUtil;
import com.dalnezo.makefont.commutil.ImageLoadUtils;

import java.util.ArrayList;

public class SubjectAdapter extends RecyclerView.Adapter<SubjectAdapter.SubjectHolder> {

    private Context context;

    private int bottomMargin;
    private int coverHeight;

    private ArrayList<FontSubjectBean> subjects = new ArrayList<>();

    /**
     * The context must be a FontMarketActivity, since the click handler casts it to start the next
     * screen.
     */
    SubjectAdapter(Context context) {
        this.context = context;
        int screenWidth = MainApplication.getInstance().getScreenWidth();
        // Keeps a 335:128 width-to-height ratio after subtracting the width_40 dimension;
        // multiplying before dividing keeps integer precision, e.g. a 1080 px screen and a 40 px
        // dimension give 1040 * 128 / 335 = 397.
        coverHeight = (screenWidth - (int) context.getResources().getDimension(R.dimen.width_40)) * 128 / 335;
        bottomMargin = (int) context.getResources().getDimension(R.dimen.width_16);
    }

    public void setSubjects(ArrayList<FontSubjectBean> subjects) {
        this.subjects.clear();
        this.subjects.addAll(subjects);
        notifyDataSetChanged();
    }

    class SubjectHolder extends RecyclerView.ViewHolder {
        ImageView cover;
        /**
         * Read from the inflated layout before any bind changes it, so a reused holder can restore
         * the original margin.
         */
        int layoutBottomMargin;

        SubjectHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.iv_font_category);
            ViewGroup.LayoutParams coverLP = cover.getLayoutParams();
            coverLP.height = coverHeight;
            layoutBottomMargin = ((ViewGroup.MarginLayoutParams) coverLP).bottomMargin;
            cover.requestLayout();
        }
    }

    @Override
    public SubjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (context == null) {
            context = parent.getContext();
        }
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_font_market, parent, false);
        return new SubjectHolder(itemView);
    }

    @Override
    public void onBindViewHolder(SubjectHolder holder, int position) {
        final FontSubjectBean subject = subjects.get(position);

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.cover.getLayoutParams();
        // Only the last row gets width_16 as its bottom margin; every other row gets the layout's
        // own margin back, which matters when a former last row is reused elsewhere.
        layoutParams.bottomMargin = position == subjects.size() - 1 ? bottomMargin : holder.layoutBottomMargin;
        holder.cover.requestLayout();

        ImageLoadUtils.displayImageNoDiskCache(this.context, holder.cover, subject.sub_pic,
                R.drawable.font_bg_subject_default);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that AppUtil.isRapidClick flags as rapid open nothing; otherwise the
                // subject goes along as the "subject_bean" extra.
                if (AppUtil.isRapidClick()) return;
                ((FontMarketActivity) SubjectAdapter.this.context).startActivityForResult(new Intent(SubjectAdapter.this.context, FontCategoryActivity.class)
                        .putExtra("subject_bean", subject), 10000);
            }
        });
    }

    @Override
    public int getItemCount() {
        return subjects.size();
    }
}
