/*
 * A RecyclerView adapter for the user's own fonts, with two view types taken from
 * FontCreatingItem.getItemType: 1 is a placeholder that plays a guide animation, and 2 is a font
 * card. A card shows a status tag based on ttf_state, the font name either as an image or as
 * vertical text, a preview image and a progress line. Taps go to the optional MyFontClickListener
 * with an action code. For the first card, a settings guide overlay is posted onto the host
 * activity, and a per-user preference records that the overlay was dismissed. The guideShown field
 * and a per-user FontConfig flag limit how often the placeholder animation plays.
 */
package com.dalnezo.makefont.main.olddeprecated;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnezo.makefont.FontConfig;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.commbean.FontCreatingItem;
import com.dalnezo.makefont.commutil.AppUtil;
import com.dalnezo.makefont.commutil.ImageLoadUtils;
import com.dalnezo.makefont.commutil.PreferencesUtil;
import com.dalnezo.makefont.commutil.StringUtil;
import com.dalnezo.makefont.main.ActivityMainNew;

import java.util.ArrayList;

public class MyFontAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<FontCreatingItem> items = new ArrayList<>();
    /**
     * Taken from the first parent passed to onCreateViewHolder. showSettingGuide casts it to an
     * Activity.
     */
    private Context context;

    private MyFontClickListener clickListener;

    /**
     * Set when the animation starts. After that, every bind of a placeholder returns at once, so
     * binding it again does not reset or restart the running animation.
     */
    private boolean guideShown;

    /**
     * Copies the entries and does not notify the RecyclerView; the caller must refresh it.
     */
    public void setItems(ArrayList<FontCreatingItem> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    public void setItemClickListener(MyFontClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The row's item type also picks the holder class in onCreateViewHolder and the branch in
        // onBindViewHolder, so all three always agree.
        return items.get(position).getItemType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (context == null) {

            context = parent.getContext();
        }

        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(context);

        // Type 1 inflates the placeholder layout and type 2 the font card. These are the only two
        // types that binding handles.
        switch (viewType) {

            case 1:
                viewHolder = new PlaceHolderViewHolder(inflater.inflate(R.layout.item_main_my_font_place_holder, parent, false));
                break;

            case 2:
                viewHolder = new MyFontViewHolder(inflater.inflate(R.layout.item_main_my_font, parent, false));
                break;

        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final FontCreatingItem item = items.get(position);
        switch (item.getItemType()) {

            case 1:

                if (guideShown) {

                    return;
                }

                final PlaceHolderViewHolder placeHolder = (PlaceHolderViewHolder) holder;

                // The played flag is kept per user id. Once it is set, the placeholder shows the
                // static last frame with the second warning visible.
                if (FontConfig.getInstance().isMainGifPlayed(UserInfo.getInstance().getUserId())) {

                    placeHolder.gifImage.setImageResource(R.drawable.main_anim_last);
                    placeHolder.warnImage1.setVisibility(View.GONE);
                    placeHolder.warnImage2.setVisibility(View.VISIBLE);

                } else {

                    // The flag is set before the animation starts, so later binds, or another
                    // adapter that reads the same flag, show the static state instead.
                    FontConfig.getInstance().setMainGifPlayed(UserInfo.getInstance().getUserId());
                    guideShown = true;
                    ImageLoadUtils.playGifOnce(context, R.drawable.main_anim, placeHolder.gifImage, new ImageLoadUtils.OnAnimationEnd() {

                        @Override
                        public void onAnimationEnd() {

                            // Switches to the same last frame that the already-played branch
                            // shows, so both paths end on the same picture.
                            placeHolder.gifImage.setImageResource(R.drawable.main_anim_last);
                        }
                    });

                    placeHolder.warnImage1.setAlpha(0f);
                    placeHolder.warnImage2.setAlpha(0f);

                    // Timeline in milliseconds: the first warning fades in from 400 to 2000. It
                    // fades out from 7600 to 9200, and the second warning fades in from 8600 to
                    // 10200. This ends in the same state as the already-played branch, except that
                    // the first warning is at alpha 0 rather than GONE.
                    ObjectAnimator animator = ObjectAnimator.ofFloat(placeHolder.warnImage1, "alpha", 0.1f, 1f).setDuration(1600);
                    animator.addListener(new AnimatorListenerAdapter() {

                        @Override
                        public void onAnimationEnd(Animator animation) {

                            ObjectAnimator animator2 = ObjectAnimator.ofFloat(placeHolder.warnImage1, "alpha", 1f, 0).setDuration(1600);
                            animator2.setStartDelay(5600);
                            animator2.start();

                            ObjectAnimator animator3 = ObjectAnimator.ofFloat(placeHolder.warnImage2, "alpha", 0.1f, 1f).setDuration(1600);
                            animator3.setStartDelay(6600);
                            animator3.start();
                        }
                    });
                    animator.setStartDelay(400);
                    animator.start();

                }

                break;

            case 2:

                final MyFontViewHolder viewHolder = (MyFontViewHolder) holder;
                // Stores the bound item on the row view, so code that holds only the view can read
                // it.
                viewHolder.itemView.setTag(R.id.adapter_item_object, item);

                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if (AppUtil.isRapidClick()) {

                            return;
                        }

                        if (clickListener != null) {

                            clickListener.onItemAction(item, 1);
                        }
                    }
                });

                // Made visible first because a recycled holder may still have it hidden. Only an
                // unknown state hides it again below.
                viewHolder.tagIcon.setVisibility(View.VISIBLE);
                // State "4" shows the fail tag, "2" or "5" the wait tag, and "3" the available
                // tag. State "1" shows the writing tag, unless the completed count has reached the
                // goal. For example, a complete count of "120" with a goal of "100" shows the
                // available tag.
                if ("4".equals(item.ttf_state)) {//未通过

                    viewHolder.tagIcon.setImageResource(R.drawable.tag_font_fail);
                }
                else if ("2".equals(item.ttf_state)
                        || "5".equals(item.ttf_state)) {//审核中// 重新制作
                    viewHolder.tagIcon.setImageResource(R.drawable.tag_font_wait);
                }
                else if ("3".equals(item.ttf_state)) {//审核通过

                    viewHolder.tagIcon.setImageResource(R.drawable.tag_font_available);
                } else if ("1".equals(item.ttf_state)) {//书写中

                    if (parseCount(item.getComplete_count()) >= parseCount(item.getGoalNum())) {

                        viewHolder.tagIcon.setImageResource(R.drawable.tag_font_available);
                    } else {

                        viewHolder.tagIcon.setImageResource(R.drawable.tag_font_writing);
                    }
                } else {

                    viewHolder.tagIcon.setVisibility(View.GONE);
                }

                // A ttf_level that is non-empty and not "0" shows the name as the v_pic image. Any
                // other value shows the name as text columns.
                if (!TextUtils.isEmpty(item.getTtf_level())
                        && !"0".equals(item.getTtf_level())) {

                    viewHolder.nameLeftText.setVisibility(View.GONE);
                    viewHolder.nameRightText.setVisibility(View.GONE);
                    viewHolder.nameImage.setVisibility(View.VISIBLE);

                    ImageLoadUtils.displayImageWithOptionalCrop(context, viewHolder.nameImage, item.v_pic, 0, false);
                } else {

                    viewHolder.nameImage.setVisibility(View.GONE);

                    String name = item.getZiku_name();
                    // Names longer than five characters are split: the first five go in the right
                    // column and the rest in the left. For example, "ABCDEFG" gives "ABCDE" on the
                    // right and "FG" on the left. The helper puts each character on its own line.
                    if (!TextUtils.isEmpty(name) && name.length() > 5) {

                        viewHolder.nameLeftText.setVisibility(View.VISIBLE);
                        viewHolder.nameRightText.setVisibility(View.VISIBLE);
                        viewHolder.nameRightText.setText(StringUtil.addNewlineBetweenChars(name.substring(0, 5)));
                        viewHolder.nameLeftText.setText(StringUtil.addNewlineBetweenChars(name.substring(5)));
                    } else {

                        viewHolder.nameLeftText.setVisibility(View.GONE);
                        viewHolder.nameRightText.setVisibility(View.VISIBLE);
                        viewHolder.nameRightText.setText(StringUtil.addNewlineBetweenChars(name));
                    }
                }
                // Method 0 selects the first label; any other value selects the second.
                viewHolder.typeText.setText(item.getMethod() == 0 ? "屏幕手写" : "纸写扫描");

                // Uses the same level test as the name. setImageResource(0) clears the hidden
                // view, so a recycled holder does not keep a stale picture behind it.
                if (!TextUtils.isEmpty(item.getTtf_level())
                        && !"0".equals(item.getTtf_level())) {

                    viewHolder.singleImage.setVisibility(View.GONE);
                    viewHolder.singleImage.setImageResource(0);
                    viewHolder.multiImage.setVisibility(View.VISIBLE);

                    ImageLoadUtils.displayImageWithOptionalCrop(
                            context,
                            viewHolder.multiImage,
                            item.newpic_url,
                            0,
                            false);

                } else {

                    viewHolder.multiImage.setVisibility(View.GONE);
                    viewHolder.multiImage.setImageResource(0);
                    viewHolder.singleImage.setVisibility(View.VISIBLE);

                    ArrayList<String> images = item.getImages();
                    if (images != null && images.size() > 0) {

                        String url;
                        // Method 0 uses the first image and any other method uses the last. The
                        // crop flag is on only when the method is 1. A null or empty list shows
                        // the empty drawable instead.
                        if (item.getMethod() == 0) {
                            url = images.get(0);
                        } else {
                            url = images.get(images.size() - 1);
                        }
                        ImageLoadUtils.displayImageWithOptionalCrop(context, viewHolder.singleImage, url, 0, item.getMethod() == 1);
                    } else {
                        ImageLoadUtils.displayResourceImage(context, viewHolder.singleImage, R.drawable.main_my_font_image_single_empty);
                    }
                }

                int complete = parseCount(item.getComplete_count());
                int goal = parseCount(item.getGoalNum());

                // When the completed count reaches the goal, 6886 replaces the goal as the second
                // number. For example, 150 completed against a goal of 100 shows 150 and 6886.
                viewHolder.numberText.setText(context.getString(
                        R.string.my_font_current_progress,
                        complete,
                        complete >= goal ? 6886 : goal));

                viewHolder.settingButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if (AppUtil.isRapidClick()) {
                            return;
                        }

                        if (clickListener != null) {

                            clickListener.onItemAction(item, 2);
                        }
                    }
                });

                // Runs only for the card at position 0 whose settings icon has no tag yet. The tag
                // is set at once, so binding again does not post a second check. post delays the
                // work until after this bind, when the icon's on-screen position can be read.
                if (position == 0 && viewHolder.settingIcon.getTag() == null) {

                    viewHolder.settingIcon.setTag(item);
                    viewHolder.settingIcon.post(new Runnable() {

                        @Override
                        public void run() {

                            viewHolder.settingIcon.setTag(item);

                            // If the guide was dismissed earlier, action 3 is sent straight away.
                            // The overlay's own click handler sends the same action, so the
                            // listener gets action 3 on either path.
                            if (PreferencesUtil.getBoolean(
                                    context,
                                    "guide_setting_" + UserInfo.getInstance().getUserId(),
                                    false)) {

                                if (clickListener != null) {
                                    clickListener.onItemAction(null, 3);
                                }
                            } else {
                                showSettingGuide(viewHolder.settingIcon);
                            }
                        }
                    });
                }

                break;
        }
    }

    /**
     * A null or empty string gives 0, and a non-numeric string makes Integer.valueOf throw a
     * NumberFormatException.
     */
    private int parseCount(String text) {

        if (!TextUtils.isEmpty(text)) {

            return Integer.valueOf(text);
        }

        return 0;
    }

    /**
     * Shows a one-time dim overlay pointing at the settings icon. The context must be an Activity.
     * The overlay appears only on ActivityMainNew, at tab 1, when the root's parent is a FrameLayout.
     */
    private void showSettingGuide(final View targetView) {

        Activity host = (Activity) context;

        if (host instanceof ActivityMainNew) {

            View view = host.getWindow().getDecorView().findViewById(R.id.activity_main);
            if (view == null) {

                // Clearing the tag on this early return, and on the tab check below, lets a later
                // bind of position 0 try again. If the parent is not a FrameLayout, nothing is
                // shown and the tag stays set.
                targetView.setTag(null);
                return;
            }

            int currentTabIndex = ((ActivityMainNew) host).getCurrentTab();
            if (currentTabIndex != 1) {

                targetView.setTag(null);
                return;
            }

            ViewParent parent = view.getParent();
            if (parent instanceof FrameLayout) {

                final FrameLayout parentView = (FrameLayout) parent;

                // A translucent black layer that fills the parent. A tap anywhere removes it,
                // saves the per-user dismissed flag and sends action 3.
                final LinearLayout layout = new LinearLayout(context);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                layout.setLayoutParams(params);

                layout.setOrientation(LinearLayout.VERTICAL);
                layout.setBackgroundColor(Color.parseColor("#96000000"));

                layout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        parentView.removeView(layout);
                        PreferencesUtil.putBoolean(
                                context,
                                "guide_setting_" + UserInfo.getInstance().getUserId(),
                                true);

                        if (clickListener != null) {
                            clickListener.onItemAction(null, 3);
                        }
                    }
                });

                Rect targetRect = new Rect();
                Point targetOffset = new Point();
                // Fills the icon's visible bounds and its window-relative top-left offset.
                targetView.getGlobalVisibleRect(targetRect, targetOffset);

                ImageView imageView = new ImageView(context);
                int imageWidth = context.getResources().getDimensionPixelOffset(R.dimen.width_152);
                int imageHeight = context.getResources().getDimensionPixelOffset(R.dimen.width_116);
                ViewGroup.LayoutParams imageParams = new ViewGroup.LayoutParams(imageWidth, imageHeight);
                imageView.setLayoutParams(imageParams);

                imageView.setBackgroundResource(R.drawable.main_my_font_setting_guide_icon);

                Rect outRect = new Rect();
                // The visible frame's top is subtracted from Y because the overlay sits below that
                // edge, not at the window origin.
                host.getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);

                // X is the icon's left offset minus half the image width plus the icon width. For
                // example, 900 − 76 + 60 = 884 for a 152 px image and a 60 px icon. For Y, with an
                // offset of 300, a frame top of 60, a 116 px image and a 24 px dimension, the
                // result is 300 − 60 − 116 + 24 = 148. This places the image's bottom edge just
                // below the icon's top.
                imageView.setX(targetOffset.x - imageWidth / 2 + targetRect.width());
                imageView.setY(targetOffset.y - outRect.top - imageHeight
                        + context.getResources().getDimensionPixelOffset(R.dimen.width_24));

                layout.addView(imageView);

                parentView.addView(layout);
            }
        }
    }

    class MyFontViewHolder extends RecyclerView.ViewHolder {

        ImageView tagIcon;
        TextView typeText;
        TextView nameRightText;
        TextView nameLeftText;
        ImageView nameImage;
        ImageView singleImage;
        ImageView multiImage;
        TextView numberText;
        View settingButton;
        View settingIcon;

        MyFontViewHolder(View view) {

            super(view);

            tagIcon = (ImageView) view.findViewById(R.id.item_main_my_font_tag);
            typeText = (TextView) view.findViewById(R.id.item_main_my_font_type);
            nameRightText = (TextView) view.findViewById(R.id.item_main_my_font_name_right);
            nameLeftText = (TextView) view.findViewById(R.id.item_main_my_font_name_left);
            nameImage = (ImageView) view.findViewById(R.id.item_main_my_font_name_image);
            singleImage = (ImageView) view.findViewById(R.id.item_main_my_font_image_single);
            multiImage = (ImageView) view.findViewById(R.id.item_main_my_font_image_multi);
            numberText = (TextView) view.findViewById(R.id.item_main_my_font_number);
            settingButton = view.findViewById(R.id.item_main_my_font_setting);
            settingIcon = view.findViewById(R.id.item_main_my_font_setting_icon);
        }
    }

    class PlaceHolderViewHolder extends RecyclerView.ViewHolder {

        ImageView gifImage;
        ImageView warnImage1;
        ImageView warnImage2;

        PlaceHolderViewHolder(View view) {

            super(view);

            gifImage = (ImageView) view.findViewById(R.id.item_main_my_font_place_holder_gif);
            warnImage1 = (ImageView) view.findViewById(R.id.item_main_my_font_place_holder_warn_1);
            warnImage2 = (ImageView) view.findViewById(R.id.item_main_my_font_place_holder_warn_2);
        }
    }

    /**
     * Action codes: 1 is a card tap and 2 the settings button, both with the card's item. 3 means
     * the settings guide is done, and it is sent with a null item.
     */
    public interface MyFontClickListener {

        void onItemAction(FontCreatingItem item, int action);
    }
}
