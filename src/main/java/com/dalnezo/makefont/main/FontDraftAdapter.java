/*
 * Binds font draft cards into a RecyclerView. Each card shows a square character image, a caption
 * built from the font name and type, the owner's avatar and name, and a like button, and the first
 * and last cards get their own end backgrounds. setDrafts supplies the data, and taps on the image
 * or caption go to the OnDraftClickListener. Name and avatar taps open the owner's home page, and
 * like taps go through likeDraft to the server. The adapter-wide likeInProgress flag lets only one
 * like request run at a time, and each card's main layout is tagged with its bound item so a late
 * reply can tell whether the holder was recycled.
 */
package com.dalnezo.makefont.main;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.FontApiClient;
import com.dalnezo.makefont.api.ResultCallback;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.commbean.DianZanBean;
import com.dalnezo.makefont.commutil.AnimationHelper;
import com.dalnezo.makefont.commutil.AppUtil;
import com.dalnezo.makefont.commutil.DensityUtil;
import com.dalnezo.makefont.commutil.ImageLoadUtils;
import com.dalnezo.makefont.commview.ToastUtil;
import com.dalnezo.makefont.javaBean.JavaUseFontPageData;
import com.dalnezo.makefont.main.eventbus.MessageEventRefresh;
import com.dalnezo.makefont.personal.ActivityHomePage;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

public class FontDraftAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Taken from the first parent passed to onCreateViewHolder; image loading and openUserHomePage
     * use it, so nothing can load or open a page before a holder has been created.
     */
    private Context context;
    /**
     * The adapter's own list; setDrafts replaces its contents rather than keeping a reference to
     * the caller's list.
     */
    private ArrayList<JavaUseFontPageData.FontDraftInfo> drafts=new ArrayList<>();
    /**
     * Side length in pixels of the square character image, computed once from screen width.
     */
    private int itemSize;
    private OnDraftClickListener clickListener;
    /**
     * True while a like request is outstanding; shared by every card, so a like tap on any card is
     * ignored until the current request succeeds or fails.
     */
    private boolean likeInProgress;

    /**
     * Copies the given drafts into the internal list but does not notify the RecyclerView, so the
     * caller must call notifyDataSetChanged afterwards; a null argument makes addAll throw.
     */
    public void setDrafts(ArrayList<JavaUseFontPageData.FontDraftInfo> drafts) {
        this.drafts.clear();
        this.drafts.addAll(drafts);
    }

    public void setOnItemClickListener(OnDraftClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public FontDraftAdapter() {
        // 122/375 of screen width with integer division, e.g. a 1080-pixel screen gives
        // 1080*122/375 = 351.
        itemSize= MainApplication.getInstance().getScreenWidth()*122/375;
    }

    @Override
    public int getItemCount() {
        return drafts.size();
    }
    @Override
    public int getItemViewType(int position) {
        // Every item uses view type 1, so onCreateViewHolder always takes its first branch.
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(context==null)
            context=parent.getContext();
        // Both branches inflate the same draft layout, so the view type does not change the
        // result.
        switch (viewType) {
            case 1:
                LayoutInflater inflater = LayoutInflater.from(context);
                return new DraftViewHolder(inflater.inflate( R.layout.item_main_use_fonts_draft,parent, false));
            default:
                return new DraftViewHolder(LayoutInflater.from(context).inflate( R.layout.item_main_use_fonts_draft,parent, false));

        }
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            // The whole bind is inside a try, so a bad item or a failed cast only prints a stack
            // trace and leaves the holder as it was.
            DraftViewHolder h=(DraftViewHolder)holder;
            JavaUseFontPageData.FontDraftInfo item = drafts.get(position);
            // Tagging the layout with the bound item lets likeDraft's callback check whether this
            // holder still shows the same draft after recycling.
            h.mainLayout.setTag(R.id.adapter_item_object,item);
            // The first card gets the left-end background with 15dp leading padding, the last card
            // gets the right-end background with 15dp trailing padding, and the others get 5dp on
            // both sides; with a single draft, position 0 is also the last and the left style
            // wins.
            if (position==0) {
                h.mainLayout.setBackgroundResource(R.drawable.bg_fontdraft_left);
                h.mainLayout.setPadding(DensityUtil.dpToPx(15),DensityUtil.dpToPx(10),DensityUtil.dpToPx(5),DensityUtil.dpToPx(20));
            }else if(position==drafts.size()-1) {
                h.mainLayout.setBackgroundResource(R.drawable.bg_fontdraft_right);
                h.mainLayout.setPadding(DensityUtil.dpToPx(5),DensityUtil.dpToPx(10),DensityUtil.dpToPx(15),DensityUtil.dpToPx(20));
            }else {
                h.mainLayout.setBackgroundResource(R.drawable.bg_fontdraft_middle);
                h.mainLayout.setPadding(DensityUtil.dpToPx(5),DensityUtil.dpToPx(10),DensityUtil.dpToPx(5),DensityUtil.dpToPx(20));
            }
            ImageLoadUtils.displayImageWithResId(context,h.charView,item.imagePath,R.drawable.production_bg_square);
            ImageLoadUtils.displayImageWithResId(context, h.headerView, item.userHeadImage, R.drawable.font_owner_avatar_default);
            // The caption is the fontName between hash marks, followed by a type label and a
            // closing "#"; fontType 1 selects one label and any other value the other, so fontName
            // "A" reads "#A##" plus the label and "#".
            String info="#"+item.fontName+"##";
            if (1==item.fontType){
                info+="纸写扫描#";
            }else {
                info+="屏幕手写#";
            }
            h.infoView.setText(info);
            // Concatenating with the empty string shows a null userName as the text "null" instead
            // of throwing.
            h.nameView.setText(""+item.userName);
            h.favourView.setImageResource( item.isZan() ?R.drawable.ic_fontitem_favour:R.drawable.ic_fontitem_unfavour);
            h.favourView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 已点过赞的无法赞第二次
                    if (item.isZan()){
                        return;
                    }
                    // Checked after isZan, so a tap on an already liked draft returns before
                    // touching the flag.
                    if (likeInProgress){
                        return;
                    }
                    likeInProgress=true;
                    likeDraft(h,item);
                }
            });
            h.charView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isRapidClick filters repeated taps; the caption tap below uses the same
                    // filter and reports the same type 1.
                    if(AppUtil.isRapidClick()){
                        return;
                    }
                    if (clickListener != null) {
                        try {
                            // position is the value captured at bind time, so the listener also
                            // receives the item itself in case the index has since changed.
                            clickListener.onDraftClick(position,item,1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            h.infoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(AppUtil.isRapidClick()){
                        return;
                    }
                    if (clickListener != null) {
                        try {
                            clickListener.onDraftClick(position,item,1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            ((DraftViewHolder) holder).nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(AppUtil.isRapidClick()){
                        return;
                    }
                    // Name and avatar taps both open the owner's home page through
                    // openUserHomePage.
                    openUserHomePage(item);
                }
            });
            ((DraftViewHolder) holder).headerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(AppUtil.isRapidClick()){
                        return;
                    }
                    openUserHomePage(item);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void adjustToItemSize(ImageView showView) {
        // Called from the holder constructor on a freshly inflated view, whose height is normally
        // 0, so the square size is applied unless itemSize is also 0.
        int height = showView.getHeight();
        if (height!=itemSize){
            ViewGroup.LayoutParams params = showView.getLayoutParams();
            params.height = itemSize;
            params.width = itemSize;
            showView.requestLayout();
        }
    }

    /**
     * Asks the server to like this font. On success it marks the item, shows the stored like state
     * with a bounce if the holder still shows this item, and posts a refresh event carrying ziku_id
     * and good_count. Both outcomes clear
     * likeInProgress so the next tap is accepted.
     */
    private void likeDraft(DraftViewHolder h, JavaUseFontPageData.FontDraftInfo item) {
        FontApiClient.getInstance().submitDianZan(item.fontId, "" + UserInfo.getInstance().getUserId(), new ResultCallback<DianZanBean>() {
            @Override
            public void onSuccess(DianZanBean result) {
                Logger.logError("test","DianZanBean   result.is_good="+result.is_good);
                // A reply with is_good "0" stores "1" in isZan, and any other value stores "0";
                // the icon below is drawn from this stored value.
                item.isZan = "0".equals(result.is_good)?"1":"0";
                // Identity check against the tag set in onBindViewHolder: if the holder has been
                // rebound to another draft, only the model and the event are updated.
                if (h.mainLayout.getTag(R.id.adapter_item_object)==item) {
                    h.favourView.setImageResource(item.isZan() ?R.drawable.ic_fontitem_favour:R.drawable.ic_fontitem_unfavour);
                    AnimationHelper.bounceScale(h.favourView);
                }
                // The production-id slot is null here; the product adapter's event fills that slot
                // and leaves the font id null instead.
                EventBus.getDefault().post(new MessageEventRefresh(2,result.ziku_id,null,result.good_count));
                likeInProgress=false;
            }

            @Override
            public void onFailure(String errorMessage) {
                ToastUtil.showRes(R.string.network_bad);
                likeInProgress=false;
            }
        });
    }

    /**
     * Inner class so its constructor can size charView from the adapter's itemSize.
     */
    class DraftViewHolder extends RecyclerView.ViewHolder {
        View mainLayout;
        View charLayout;
        ImageView charView,headerView,favourView;
        TextView infoView,nameView;
        DraftViewHolder(View view) {
            super(view);
            mainLayout=view.findViewById(R.id.lv_main);
            charLayout=view.findViewById(R.id.lv_char);
            charView = (ImageView) view.findViewById(R.id.iv_char);
            infoView = (TextView) view.findViewById(R.id.tv_info);
            headerView = (ImageView) view.findViewById(R.id.iv_header);
            nameView = (TextView) view.findViewById(R.id.tv_name);
            favourView=(ImageView)view.findViewById(R.id.iv_favour);
            // Sizing once at creation is enough because every holder uses the same square size.
            adjustToItemSize(charView);
        }
    }
    private void openUserHomePage(JavaUseFontPageData.FontDraftInfo item) {
        // isSelf is true only when the logged-in user id, turned into a string, exactly matches
        // item.userId.
        boolean thatIsMySelf = ("" + UserInfo.getInstance().getUserId()).equals(item.userId);
        Intent intent = new Intent(context, ActivityHomePage.class);
        // Integer.parseInt throws NumberFormatException when userId is null or not an integer.
        intent.putExtra("isSelf",thatIsMySelf).putExtra("targetUserId",Integer.parseInt(item.userId));
        context.startActivity(intent);
    }
    
    public interface OnDraftClickListener{
        /**
         * type is 1 for both the image tap and the caption tap in this adapter.
         */
        void onDraftClick(int index,JavaUseFontPageData.FontDraftInfo draft,int type);
    }
}
