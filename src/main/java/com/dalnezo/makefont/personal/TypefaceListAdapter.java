/*
 * Backs a list of user typefaces using the same homepage_item row as ProductListAdapter, but it
 * shows the face image view instead of the production frame. getView fills each row from a
 * TypefaceBean with the name, an input-type label, the description, the date and the like and
 * share counts. A tap on the image launches FontDetailActivity with the source given to the
 * constructor, and a tap on share builds a ShareDialog from the hosting ActivityHomePage. A tap on
 * like calls likeTypeface, which submits through FontApiClient, updates the bean at the tapped
 * position, refreshes the row if it is still bound to that bean, and posts a MessageEventRefresh.
 * A liking flag shared by all rows allows one like request at a time.
 */
package com.dalnezo.makefont.personal;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.UrlBuilder;
import com.dalnezo.makefont.api.FontApiClient;
import com.dalnezo.makefont.api.ResultCallback;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.commbean.DianZanBean;
import com.dalnezo.makefont.commbean.TypefaceBean;
import com.dalnezo.makefont.commutil.AnimationHelper;
import com.dalnezo.makefont.commutil.AppUtil;
import com.dalnezo.makefont.commutil.DensityUtil;
import com.dalnezo.makefont.commutil.ImageLoadUtils;
import com.dalnezo.makefont.commutil.NumberFormatUtil;
import com.dalnezo.makefont.commutil.TimeUtil;
import com.dalnezo.makefont.commview.ShareDialog;
import com.dalnezo.makefont.commview.ToastUtil;
import com.dalnezo.makefont.main.eventbus.MessageEventRefresh;
import com.dalnezo.makefont.settings.myfonts.FontDetailActivity;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class TypefaceListAdapter extends BaseAdapter {
    private Context context;
    private List<TypefaceBean> typefaces;
    private int itemWidth;
    private int itemHeight;
    private boolean liking;
    /**
     * Passed on unchanged, as a string, to FontDetailActivity when an image is tapped.
     */
    private int source;

    TypefaceListAdapter(Context context, List<TypefaceBean> typefaces, int source) {
        this.context = context;
        this.typefaces = typefaces;
        this.source = source;
        // Unlike the product list, the width here is the full screen width, while the height cap
        // comes from the padded width. On a 1080px screen at density 3, that is (1080 - 144) /
        // 1.7263158 ≈ 542px.
        itemWidth = MainApplication.getInstance().getScreenWidth();
        int padding = 24 * 2;
        itemHeight = (int) ((double) (itemWidth - DensityUtil.dp2px(padding)) / 1.7263158);
        liking = false;
    }

    @Override
    public int getCount() {
        return typefaces.size();
    }

    @Override
    public Object getItem(int position) {
        return typefaces.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TypefaceViewHolder holder;

        if (convertView == null) {
            holder = new TypefaceViewHolder();
            convertView = View.inflate(context, R.layout.homepage_item, null);
            holder.imageLayout = convertView.findViewById(R.id.homepage_item_image_layout);
            holder.faceImage = (ImageView) convertView.findViewById(R.id.face_iv_homepage);
            holder.faceImage.setVisibility(View.VISIBLE);
            // Make sure image shouldn't be too large.
            int targetWidth = itemWidth;
            ViewGroup.LayoutParams layoutParams0 = holder.faceImage.getLayoutParams();
            layoutParams0.width = targetWidth;
            layoutParams0.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.faceImage.setLayoutParams(layoutParams0);
            holder.faceImage.setMaxWidth(targetWidth);
            holder.faceImage.setMaxHeight(itemHeight);
            holder.fontInfo = (TextView) convertView.findViewById(R.id.tv_used_font);
            holder.releaseTime = (TextView) convertView.findViewById(R.id.tv_release_time);
            holder.likeLayout = (LinearLayout) convertView.findViewById(R.id.ll_dian_zan_homepage);
            holder.shareLayout = (LinearLayout) convertView.findViewById(R.id.ll_share_homepage);
            holder.likeIcon = (ImageView) convertView.findViewById(R.id.iv_dian_zan_homepage);
            holder.likeCount = (TextView) convertView.findViewById(R.id.tv_dian_zan_num_homepage);
            holder.shareCount = (TextView) convertView.findViewById(R.id.tv_num_share_homepage);
            convertView.setTag(holder);
        } else {
            holder = (TypefaceViewHolder) convertView.getTag();
        }

        // A null entry leaves a recycled row's earlier content and listeners in place.
        if (typefaces.get(position) != null) {
            final TypefaceBean typeface = typefaces.get(position);
            holder.boundTypeface = typeface;
            String imageUrl = typeface.getZikuPic();
            ImageLoadUtils.displayImageWithResId(context, holder.faceImage, imageUrl, R.drawable.font_bg_discovery_default);

            // For example, name "Brush", fontType 0 and description "Bold" give "#Brush##" plus
            // the screen-handwriting label plus "#Bold". A null description is appended as the
            // text "null".
            String fontInfo = "#" + typeface.getZikuName() + "#" + "#";
            // fontType 0 selects the screen-handwriting label, and any other value selects the
            // paper-scan label.
            if (typeface.getFontType() == 0) {
                fontInfo += "屏幕手写#";
            } else {
                fontInfo += "纸写扫描#";
            }
            fontInfo += typeface.getZikuDesc();
            holder.fontInfo.setText(fontInfo);

            if (typeface.getDate() != null) {
                holder.releaseTime.setText(TimeUtil.formatDate(typeface.getDate()));
            } else {
                holder.releaseTime.setText("");
            }

            if (typeface.getIsGood() != null && typeface.getIsGood().equalsIgnoreCase("0")) {
                holder.likeIcon.setSelected(true);
            } else {
                holder.likeIcon.setSelected(false);
            }
            holder.likeCount.setText(NumberFormatUtil.formatCount(typeface.getGoodCount()));
            holder.shareCount.setText(NumberFormatUtil.formatCount(typeface.getShareCount()));

            final TypefaceViewHolder clickedHolder = holder;
            holder.likeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppUtil.isRapidClick()) {
                        return;
                    }

                    // Same rule as the product list: only a non-null is-good value other than "0"
                    // sends a like, and only while no other like is pending.
                    if (typeface.getIsGood() != null && !typeface.getIsGood().equalsIgnoreCase("0")) {
                        if (!liking) {
                            liking = true;
                            String zikuId = typeface.getZikuId();
                            String s1temp = "" + UserInfo.getInstance().getUserId();
                            // The position is passed rather than the bean, so likeTypeface reads
                            // whatever bean sits at that index when the response arrives.
                            likeTypeface(clickedHolder, zikuId, s1temp, position);
                        }
                    }
                }
            });
            holder.shareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppUtil.isRapidClick()) {
                        return;
                    }

                    String actId = null;
                    // actId is sent when the bean has an activity name or its ttf level is 7;
                    // otherwise it stays null.
                    if (!(TextUtils.isEmpty(typeface.getActName()) && typeface.getTtfLevel() != 7)) {
                        actId = String.valueOf(typeface.getActId());
                    }

                    String param = UrlBuilder.buildTitleActParamsCopy(String.valueOf(typeface.getZikuId()), typeface.getZikuName(), actId);
                    // The adapter's context must be an ActivityHomePage, since the share subject
                    // is taken from it through a cast.
                    new ShareDialog.ShareDialogBuilder(context)
                            .setShareWorkName(typeface.getZikuName())
                            .setShareSubject(((ActivityHomePage) context).setupSlidingPane())
                            .setResourceType(UserInfo.getInstance().getUserId() + "")
                            .setResourceId(typeface.getZikuId() + "")
                            .setShareFlag(true)
                            .setShareUrl(param)
                            .setVisible(true)
                            .buildAndShow()
                            .show();

                }
            });
            holder.imageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes 2000 to the rapid-click check, where the like and share taps use its
                    // default.
                    if (AppUtil.isRapidClick(2000)) {
                        return;
                    }

                    // The activity id is passed through NumberFormatUtil.formatCount before it is
                    // handed to the detail screen.
                    FontDetailActivity.launch(context, typeface.getZikuId(), typeface.getZikuName(), String.valueOf(source), typeface.user_name,
                            NumberFormatUtil.formatCount(typeface.getActId()), typeface.getActName());
                }
            });
        }
        return convertView;
    }

    /**
     * Likes the typeface for userFlag. On success, the bean at refPosition is updated, and the
     * holder captured at click time, if it still shows that bean, has its icon set selected
     * whatever is_good holds.
     */
    private void likeTypeface(final TypefaceViewHolder holder, final String zikuId, String userFlag, final int refPosition) {
        FontApiClient.getInstance().submitDianZan(zikuId, userFlag, new ResultCallback<DianZanBean>() {
            @Override
            public void onSuccess(DianZanBean dzBean) {
                // The bean is looked up by index when the response arrives, so the list must keep
                // the same order while the request is pending.
                typefaces.get(refPosition).setIsGood(dzBean.is_good);
                typefaces.get(refPosition).setGoodCount(dzBean.good_count);

                // Refresh UI.
                if (holder.boundTypeface == typefaces.get(refPosition)) {
                    holder.likeCount.setText(NumberFormatUtil.formatCount(dzBean.good_count));
                    holder.likeIcon.setSelected(true);
                    AnimationHelper.bounceScale(holder.likeIcon);
                }

                // Carries the typeface id in the second argument and null in the third, the
                // reverse of ProductListAdapter's event.
                EventBus.getDefault().post(new MessageEventRefresh(2, zikuId, null, dzBean.good_count));
                liking = false;
            }

            @Override
            public void onFailure(String errorMsg) {
                ToastUtil.showRes(R.string.network_bad);
                // The flag is cleared on failure as well, so a later tap can retry.
                liking = false;
            }
        });
    }

    class TypefaceViewHolder {
        /**
         * Set in getView on every bind; likeTypeface compares it by identity to skip rows that
         * were recycled to another item.
         */
        private TypefaceBean boundTypeface;
        private View imageLayout;
        private ImageView faceImage;
        private TextView fontInfo;
        private TextView releaseTime;

        private LinearLayout likeLayout;
        private LinearLayout shareLayout;

        private ImageView likeIcon;
        private TextView likeCount;
        private TextView shareCount;
    }
}
