/*
 * Plays a one-off encouragement animation over the writing screen when the count of written
 * characters enters certain bands. showCountTip picks the band and tip text, checks a preference
 * flag per font and band and a random gate, then hands a random animation type to showAnimation.
 * showAnimation inflates an overlay into the activity's content view and, once the GIF's duration
 * is known, drives the bubble and text through an RxJava tick stream on the main thread. The
 * animating flag and overlayView are shared by these steps: the flag blocks a second overlay until
 * the stream completes, and the stream's disposable joins the caller's CompositeDisposable.
 */
package com.dalnezo.makefont.createrttf.write;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnezo.makefont.R;
import com.dalnezo.makefont.commutil.PreferencesUtil;
import com.dalnezo.makefont.commutil.ImageLoadUtils;

import io.reactivex.Flowable;
import io.reactivex.disposables.CompositeDisposable;

import java.util.Random;
import java.util.concurrent.TimeUnit;

public class WriteAnimTips {
    private View overlayView;
    /**
     * True from the start of showAnimation until the tick stream completes; showCountTip,
     * removeOverlay and showAnimation all check it so at most one overlay is on screen.
     */
    private boolean animating;
    private Activity activity;
    /**
     * Owned by the caller; adding each tick subscription here lets the caller cancel a running
     * animation together with the rest of its work.
     */
    private CompositeDisposable disposables;

    WriteAnimTips(Activity activity, CompositeDisposable disposables) {
        this.activity = activity;
        this.disposables = disposables;
    }

    /**
     * The bands are tested in order and do not overlap; outside them countId stays empty and
     * nothing happens. In the 80–90 band the tip states how many characters remain, e.g.
     * productCount 100 and count 85 gives 15.
     */
    public void showCountTip(int fontId, int writeProgressCount, int productCount) {
        String countId = "";
        String tip = "";
        if (writeProgressCount >= 20 && writeProgressCount <= 30) {
            countId = "20_30";
            tip = "别着急，慢慢写~";
        } else if (writeProgressCount >= 50 && writeProgressCount <= 60) {
            countId = "50_60";
            tip = "是不是很期待生成的字体效果？";
        } else if (writeProgressCount >= 80 && writeProgressCount <= 90) {
            countId = "80_90";
            tip = "再写" + (productCount - writeProgressCount) + "字就能生成字体了！";
        } else if (writeProgressCount >= 350 && writeProgressCount <= 450) {
            countId = "350_450";
            tip = "书写的字数越多，生成字体的效果越好";
        } else if (writeProgressCount >= 900 && writeProgressCount <= 1000) {
            countId = "900_1000";
            tip = "你写的越来越好了！";
        } else if (writeProgressCount >= 3000 && writeProgressCount <= 3100) {
            countId = "3000_3100";
            tip = "不骄不躁才能写得更好~";
        } else if (writeProgressCount >= 5000 && writeProgressCount <= 5100) {
            countId = "5000_5100";
            tip = "你写的字充满了力量！";
        } else if (writeProgressCount >= 6786 && writeProgressCount <= 6886) {
            countId = "6786_6886";
            tip = "生成成功之后记得秀给朋友们看~";
        }
        if (!TextUtils.isEmpty(countId)) {
            // The key joins fontId and band with no separator, e.g. font 7 and band "20_30" give
            // "tag_write_anim_index720_30", so each band plays at most once per font.
            String tagStr = "tag_write_anim_index" + fontId + countId;
            boolean played = PreferencesUtil.getBoolean(activity, tagStr, false);
            if (!played && !animating && shouldShowAnim(writeProgressCount)) {
                // The flag is stored before the animation starts, so a tip counts as played even
                // if its overlay is removed early.
                PreferencesUtil.putBoolean(activity, tagStr, true);
                Random random = new Random();
                // nextInt(3) + 1 yields 1, 2 or 3, matching the three layout id suffixes and GIF
                // resources that showAnimation uses.
                showAnimation(random.nextInt(3) + 1, tip);
            }
        }
    }

    /**
     * Detaches the overlay at once; it leaves animating untouched, so only completion of the tick
     * stream clears that flag.
     */
    void removeOverlay() {
        if (animating) {
            ViewGroup rootView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
            rootView.removeView(overlayView);
            overlayView = null;
        }
    }

    /**
     * Inside a band a draw of 1 or 2 rejects the call, so each progress update has a one-in-three
     * chance. At a band's upper limit (30, 60, 90, 450, 1000, 3100, 5100, 6886) it always returns
     * true, so a band not yet played still gets its tip at its last count.
     */
    private boolean shouldShowAnim(int writeProgressCount) {
        Random random = new Random();
        int randomCount = random.nextInt(3) + 1;
        if (randomCount <= 2 && writeProgressCount != 30 && writeProgressCount != 60 && writeProgressCount != 90 &&
                writeProgressCount != 450 && writeProgressCount != 1000 && writeProgressCount != 3100 &&
                writeProgressCount != 5100 && writeProgressCount != 6886) {
            return false;
        }
        return true;
    }

    @SuppressLint("InflateParams")
    private void showAnimation(final int animType, final String tip) {
        // Guards against re-entry independently of the check in showCountTip.
        if (animating) {
            return;
        }
        animating = true;
        // Inflating without a parent drops the layout root's params, so explicit MATCH_PARENT
        // params are supplied when adding it to the content view.
        overlayView = LayoutInflater.from(activity).inflate(R.layout.write_anim_root, null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        ViewGroup rootView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        final ViewGroup contentView = rootView;
        rootView.addView(overlayView, params);
        // Each view is looked up by name with the animation type as suffix, e.g. type 2 finds
        // write_anim_view_2, write_anim_bubble_2 and write_anim_bubble_text_2.
        final ImageView animView = overlayView.findViewById(activity.getResources().getIdentifier("write_anim_view_" + animType, "id", activity.getPackageName()));
        final View bubble = overlayView.findViewById(activity.getResources().getIdentifier("write_anim_bubble_" + animType, "id", activity.getPackageName()));
        final TextView bubbleText = overlayView.findViewById(activity.getResources().getIdentifier("write_anim_bubble_text_" + animType, "id", activity.getPackageName()));
        // Only type 2 is repositioned: its image and bubble are placed width_56 above the top of
        // writing_path_content. The top of the visible display frame (the status bar height) is
        // subtracted because getGlobalVisibleRect reports window coordinates while setY is
        // relative to the overlay, which fills the content view.
        if (animType == 2) {
            View contentPanel = activity.findViewById(R.id.writing_path_content);
            Rect bounds = new Rect();
            Point offset = new Point();
            // offset receives the panel's top-left corner in window coordinates.
            contentPanel.getGlobalVisibleRect(bounds, offset);
            Rect statusBounds = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(statusBounds);
            animView.setY(offset.y - statusBounds.top - activity.getResources().getDimensionPixelOffset(R.dimen.width_56));
            bubble.setY(offset.y - statusBounds.top - activity.getResources().getDimensionPixelOffset(R.dimen.width_56));
        }
        animView.setVisibility(View.VISIBLE);
        // Stays 0 only for an animType outside 1–3, which showCountTip never passes.
        int gifResId = 0;
        switch (animType) {
            case 1:
                gifResId = R.drawable.write_anim_1;
                break;
            case 2:
                gifResId = R.drawable.write_anim_2;
                break;
            case 3:
                gifResId = R.drawable.write_anim_3;
                break;
        }
        // Ticks are scheduled only after playGifWithDuration reports the GIF's duration, so the
        // bubble timeline depends on that value.
        ImageLoadUtils.playGifWithDuration(activity, gifResId, animView, new ImageLoadUtils.OnDurationCallback() {
            @Override
            public void onDurationComputed(int duration) {
                // The stream lasts one second longer than the GIF: e.g. a 6000 ms GIF gives 70
                // ticks, numbered 0 to 69, about 7 s in all.
                final int repeatTotal = 10 + duration / 100;
                int interval = 100;
                // One tick every 100 ms; at fixed ticks per animation type the bubble pops up, shows the tip and hides again
                io.reactivex.disposables.Disposable disposable = Flowable.intervalRange(0L, repeatTotal, 0L, interval, TimeUnit.MILLISECONDS).onBackpressureDrop()
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).doOnNext(new io.reactivex.functions.Consumer() {
                            @Override
                            public void accept(Object o) {
                                onTick((Long) o);
                            }

                            // Each type runs the same four steps at its own ticks: the bubble
                            // scales in over 400 ms, the tip fades in after that scale has run
                            // (four to six ticks later), the text fades out, and the bubble scales
                            // out one tick after that. A tick beyond the stream's last index never
                            // fires; for type 1, tick 70 needs a GIF of at least 6100 ms. A tick
                            // dropped by onBackpressureDrop skips its step.
                            public void onTick(Long tick) {
                                switch (animType) {
                                    case 1:
                                        if (tick.longValue() == 50L) {
                                            bubble.setVisibility(View.VISIBLE);
                                            // The pivot sits at the right edge, vertically
                                            // centred, so type 1's bubble grows out from its right
                                            // side; types 2 and 3 use the left edge.
                                            bubble.setPivotX(bubble.getWidth());
                                            bubble.setPivotY(bubble.getHeight() / 2);
                                            ObjectAnimator scaleX = ObjectAnimator.ofFloat(bubble, "scaleX", 0.0F, 1.0F);
                                            ObjectAnimator scaleY = ObjectAnimator.ofFloat(bubble, "scaleY", 0.0F, 1.0F);
                                            AnimatorSet set = new AnimatorSet();
                                            set.play(scaleX).with(scaleY);
                                            set.setDuration(400L);
                                            set.start();
                                            // break leaves the switch, so one tick triggers at
                                            // most one step.
                                            break;
                                        }
                                        if (tick.longValue() == 54L) {
                                            bubbleText.setVisibility(View.VISIBLE);
                                            bubbleText.setText(tip);
                                            ObjectAnimator.ofFloat(bubbleText, "alpha", 0.1F, 1.0F).setDuration(100L).start();
                                            break;
                                        }
                                        if (tick.longValue() == 69L) {
                                            ObjectAnimator.ofFloat(bubbleText, "alpha", 1.0F, 0.1F).setDuration(100L).start();
                                            break;
                                        }
                                        if (tick.longValue() == 70L) {
                                            ObjectAnimator scaleX = ObjectAnimator.ofFloat(bubble, "scaleX", 1.0F, 0.0F);
                                            ObjectAnimator scaleY = ObjectAnimator.ofFloat(bubble, "scaleY", 1.0F, 0.0F);
                                            AnimatorSet set = new AnimatorSet();
                                            set.play(scaleX).with(scaleY);
                                            set.setDuration(400L);
                                            set.start();
                                        }
                                        break;
                                    case 2:
                                        if (tick.longValue() == 8L) {
                                            bubble.setVisibility(View.VISIBLE);
                                            bubble.setPivotX(0.0F);
                                            bubble.setPivotY(bubble.getHeight() / 2);
                                            ObjectAnimator scaleX = ObjectAnimator.ofFloat(bubble, "scaleX", 0.0F, 1.0F);
                                            ObjectAnimator scaleY = ObjectAnimator.ofFloat(bubble, "scaleY", 0.0F, 1.0F);
                                            AnimatorSet set = new AnimatorSet();
                                            set.play(scaleX).with(scaleY);
                                            set.setDuration(400L);
                                            set.start();
                                            break;
                                        }
                                        if (tick.longValue() == 14L) {
                                            bubbleText.setVisibility(View.VISIBLE);
                                            bubbleText.setText(tip);
                                            ObjectAnimator.ofFloat(bubbleText, "alpha", 0.1F, 1.0F).setDuration(100L).start();
                                            break;
                                        }
                                        if (tick.longValue() == 29L) {
                                            ObjectAnimator.ofFloat(bubbleText, "alpha", 1.0F, 0.1F).setDuration(100L).start();
                                            break;
                                        }
                                        if (tick.longValue() == 30L) {
                                            ObjectAnimator scaleX = ObjectAnimator.ofFloat(bubble, "scaleX", 1.0F, 0.0F);
                                            ObjectAnimator scaleY = ObjectAnimator.ofFloat(bubble, "scaleY", 1.0F, 0.0F);
                                            AnimatorSet set = new AnimatorSet();
                                            set.play(scaleX).with(scaleY);
                                            set.setDuration(400L);
                                            set.start();
                                        }
                                        break;
                                    case 3:
                                        if (tick.longValue() == 10L) {
                                            bubble.setVisibility(View.VISIBLE);
                                            bubble.setPivotX(0.0F);
                                            bubble.setPivotY(bubble.getHeight() / 2);
                                            ObjectAnimator scaleX = ObjectAnimator.ofFloat(bubble, "scaleX", 0.0F, 1.0F);
                                            ObjectAnimator scaleY = ObjectAnimator.ofFloat(bubble, "scaleY", 0.0F, 1.0F);
                                            AnimatorSet set = new AnimatorSet();
                                            set.play(scaleX).with(scaleY);
                                            set.setDuration(400L);
                                            set.start();
                                            break;
                                        }
                                        if (tick.longValue() == 14L) {
                                            bubbleText.setVisibility(View.VISIBLE);
                                            bubbleText.setText(tip);
                                            ObjectAnimator.ofFloat(bubbleText, "alpha", 0.1F, 1.0F).setDuration(100L).start();
                                            break;
                                        }
                                        if (tick.longValue() == 39L) {
                                            ObjectAnimator.ofFloat(bubbleText, "alpha", 1.0F, 0.1F).setDuration(100L).start();
                                            break;
                                        }
                                        if (tick.longValue() == 40L) {
                                            ObjectAnimator scaleX = ObjectAnimator.ofFloat(bubble, "scaleX", 1.0F, 0.0F);
                                            ObjectAnimator scaleY = ObjectAnimator.ofFloat(bubble, "scaleY", 1.0F, 0.0F);
                                            AnimatorSet set = new AnimatorSet();
                                            set.play(scaleX).with(scaleY);
                                            set.setDuration(400L);
                                            set.start();
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }).doOnComplete(new io.reactivex.functions.Action() {
                            @Override
                            public void run() {
                                // Runs only after every tick has been emitted; a subscription
                                // disposed earlier through the shared CompositeDisposable skips
                                // this cleanup.
                                animView.setVisibility(View.GONE);
                                bubble.setVisibility(View.GONE);
                                bubbleText.setVisibility(View.GONE);
                                contentView.removeView(WriteAnimTips.this.overlayView);
                                WriteAnimTips.this.overlayView = null;
                                // Clearing the flag lets the next band's tip play.
                                WriteAnimTips.this.animating = false;
                            }
                        }).subscribe();
                WriteAnimTips.this.disposables.add(disposable);
            }
        });
    }

}
