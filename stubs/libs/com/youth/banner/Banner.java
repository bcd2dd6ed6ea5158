// Stand-in for com.youth.banner:banner (Banner: a looping, auto-playing ViewPager of images).
package com.youth.banner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoaderInterface;

import java.util.ArrayList;
import java.util.List;

public class Banner extends RelativeLayout {
    private final ViewPager viewPager;
    private final List<Object> imageUrls = new ArrayList<>();
    private final List<View> imageViews = new ArrayList<>();
    private final WeakHandlerPoster handler = new WeakHandlerPoster();
    private ImageLoaderInterface imageLoader;
    private OnBannerListener listener;
    private int delayTime = 2000;
    private boolean singleBannerEnable;
    private final Runnable task = new Runnable() {
        @Override
        public void run() {
            if (count() > 1) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() % (count() + 1) + 1);
                handler.postDelayed(task, delayTime);
            }
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    /**
     * Banner attributes in attrs, such as delay or scale type, are not read here, and no indicator
     * or title view is added, unlike the library.
     */
    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        viewPager.setId(View.generateViewId());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                int n = count(), cur = viewPager.getCurrentItem();
                if (n > 1 && state == ViewPager.SCROLL_STATE_IDLE) {
                    if (cur == 0) viewPager.setCurrentItem(n, false);
                    else if (cur == n + 1) viewPager.setCurrentItem(1, false);
                }
            }
        });
    }

    public Banner setImageLoader(ImageLoaderInterface imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    public Banner setOnBannerListener(OnBannerListener listener) {
        this.listener = listener;
        return this;
    }

    public Banner setDelayTime(int delayTime) {
        this.delayTime = delayTime;
        return this;
    }

    /** The fork's switch: without it a banner of one image is hidden. */
    public Banner setSingleBannerEnable(boolean enable) {
        singleBannerEnable = enable;
        return this;
    }

    public Banner setImages(List<?> urls) {
        imageUrls.clear();
        if (urls != null) imageUrls.addAll(urls);
        return this;
    }

    public Banner start() {
        stopAutoPlay();
        imageViews.clear();
        int n = imageUrls.size();
        for (int i = 0; i < (n > 1 ? n + 2 : n); i++) {
            Object url = imageUrls.get(n > 1 ? (i - 1 + n) % n : i);
            View view = imageLoader != null ? imageLoader.createImageView(getContext()) : null;
            if (view == null) view = new ImageView(getContext());
            // The scale type is always FIT_XY here; the library takes it from a layout attribute.
            if (view instanceof ImageView) ((ImageView) view).setScaleType(ImageView.ScaleType.FIT_XY);
            if (imageLoader != null) imageLoader.displayImage(getContext(), url, view);
            imageViews.add(view);
        }
        viewPager.setAdapter(new BannerPagerAdapter());
        viewPager.setCurrentItem(n > 1 ? 1 : 0, false);
        if (n == 1 && !singleBannerEnable) setVisibility(GONE);
        startAutoPlay();
        return this;
    }

    public void startAutoPlay() {
        handler.removeCallbacks(task);
        handler.postDelayed(task, delayTime);
    }

    public void stopAutoPlay() {
        handler.removeCallbacks(task);
    }

    public List<View> getImageViews() {
        return imageViews;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    private int count() {
        return imageUrls.size();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        // Touch restarts auto-play unconditionally here; the library does this only when auto-play
        // is enabled.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_OUTSIDE) startAutoPlay();
        else if (action == MotionEvent.ACTION_DOWN) stopAutoPlay();
        return super.dispatchTouchEvent(ev);
    }

    private class BannerPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return imageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final int n = count(), real = n > 1 ? (position - 1 + n) % n : position;
            View view = imageViews.get(position);
            if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
            container.addView(view);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.OnBannerClick(real);
                }
            });
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (((View) object).getParent() == container) container.removeView((View) object);
        }
    }
}
