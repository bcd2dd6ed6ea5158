/*
 * Fills the header of an award event with its banner image, a countdown for the current phase and
 * one section for each prize. It also adds a last section for the top three of the hot list.
 * setAwardInfo runs the countdown before the prize rendering, so the time status is computed
 * before renderPrizes reads it. The countdown is an RxJava one-second timer on the main thread;
 * when it completes, it calls updateCountdownText again to move to the next phase. The timer is
 * disposed when the view is detached. The rules button and prize rows send their clicks to the
 * header click listener.
 */
package com.dalnezo.makefont.main.event.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnezo.makefont.R;
import com.dalnezo.makefont.AppConfig;
import com.dalnezo.makefont.commbean.AwardInfoBean;
import com.dalnezo.makefont.commbean.AwardPrize;
import com.dalnezo.makefont.commbean.DynamicBean;
import com.dalnezo.makefont.commutil.TimeUtil;
import com.dalnezo.makefont.commutil.TypefaceCache;
import com.dalnezo.makefont.commutil.FileUtil;
import com.dalnezo.makefont.commutil.ImageLoadUtils;
import com.dalnezo.makefont.main.event.AwardHeaderAdapter;
import com.dalnezo.makefont.product.FontImportActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class AwardHeaderView extends FrameLayout implements View.OnClickListener {

    private AwardInfoBean awardInfo;
    private Context context;
    private ImageView headerImage;
    private TextView timeText;
    private TextView periodText;
    private LinearLayout prizeListLayout;
    private View.OnClickListener headerClickListener;
    private Disposable timeDisposable;

    public AwardHeaderView(Context context) {
        this(context, null);
    }

    public AwardHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AwardHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the timer so ticks no longer update this view's text after it leaves the window.
        if (timeDisposable != null)
            timeDisposable.dispose();
        super.onDetachedFromWindow();
    }

    public void setOnHeaderButtonClickListener(View.OnClickListener headerClickListener) {
        this.headerClickListener = headerClickListener;
    }

    private void initViews() {

        LayoutInflater.from(context).inflate(R.layout.award_event_header, this);

        headerImage = (ImageView) findViewById(R.id.award_event_header_image);
        findViewById(R.id.award_event_header_regular).setOnClickListener(this);
        timeText = (TextView) findViewById(R.id.award_event_header_time_text);
        // The countdown text uses a typeface loaded from the app's assets.
        timeText.setTypeface(TypefaceCache.loadTypefaceFromAsset(context.getAssets(), "fonts/award_time_font.ttf"));
        periodText = (TextView) findViewById(R.id.award_event_header_period_text);
        prizeListLayout = (LinearLayout) findViewById(R.id.award_event_header_list_layout);

    }

    public void setAwardInfo(AwardInfoBean awardInfo) {
        this.awardInfo = awardInfo;
        setView(awardInfo);
    }

    private void setView(AwardInfoBean awardInfo) {
        ImageLoadUtils.displayImageWithResId(context, headerImage, awardInfo.getActivity_pic(), R.drawable.award_event_header_image_default);
        updateCountdownText();
        renderPrizes(awardInfo);
    }

    private void renderPrizes(AwardInfoBean awardInfo) {
        // status 3: results announced, fill the empty prize slots with placeholders
        if (awardInfo.getTimeStatus() == 3) {
            if (awardInfo.getPrize_arr() != null) {
                for (AwardPrize p : awardInfo.getPrize_arr()) {
                    // This writes the padded lists back into the bean. Later calls find them
                    // already full, so no further entries are added.
                    p.setZikulist(padPrizeList(p.getZikulist(), p.getPrize_num()));
                }
            }
            awardInfo.setHotziku(padPrizeList(awardInfo.getHotziku(), 3));
        }

        // Clears earlier sections so a second setAwardInfo does not add duplicates.
        prizeListLayout.removeAllViews();
        ArrayList<AwardPrize> prizeList = awardInfo.getPrize_arr();
        if (prizeList != null && prizeList.size() > 0) {
            for (AwardPrize p : prizeList) {
                // Title is name, then "x" and the count when it is positive, then ":" and the
                // description. Example: name "Gold", count 2, description "d" gives "Goldx2:d".
                addPrizeSection(
                        p.getPrize_name() +
                                (p.getPrize_num() > 0 ? "x" + p.getPrize_num() : "") +
                                ":" + p.getPrize_desc(),
                        p.getZikulist(), 1);
            }
        }
        // Added after the prize sections even when prizeList is null or empty, and it always uses
        // display mode 2.
        addPrizeSection("C位出道:热榜前三",
                awardInfo.getHotziku(), 2);
    }

    /**
     * Fills a null list with a new one, then appends entries until it reaches prizeNum. Example:
     * one entry with prizeNum 3 gains two entries whose ziku_id is -10086. If the list already has
     * prizeNum or more entries, count is zero or less and nothing is added.
     */
    private ArrayList<DynamicBean> padPrizeList(ArrayList<DynamicBean> list, int prizeNum) {
        if (list == null) {
            list = new ArrayList<>();
        }
        int count = prizeNum-list.size();
        for (int i=0; i<count;i++) {
            DynamicBean d = new DynamicBean();
            d.ziku_id = -10086;
            list.add(d);
        }
        return list;
    }

    private void addPrizeSection(String text, ArrayList<DynamicBean> list, int displayMode) {
        // Inflated without a parent; addView below attaches it to prizeListLayout.
        View section = LayoutInflater.from(context).inflate(R.layout.award_event_header_list, null);
        ((TextView) section.findViewById(R.id.award_event_header_list_top_text)).setText(text);

        ImageView defaultView = (ImageView) section.findViewById(R.id.award_event_header_list_award_default);
        defaultView.setBackgroundResource(displayMode == 1
                ? R.drawable.award_event_header_list_award_default_1
                : R.drawable.award_event_header_list_award_default_2);

        RecyclerView recyclerView = (RecyclerView) section.findViewById(R.id.award_event_header_list_award_rv);
        // A null or empty list shows the mode's default image in place of the RecyclerView.
        if (list != null && list.size() > 0) {
            defaultView.setVisibility(GONE);
            recyclerView.setVisibility(VISIBLE);
            setupPrizeRecycler(recyclerView, list, displayMode);
        } else {
            defaultView.setVisibility(VISIBLE);
            recyclerView.setVisibility(GONE);
        }

        prizeListLayout.addView(section);
    }

    private void setupPrizeRecycler(RecyclerView recyclerView,
                                    ArrayList<DynamicBean> list,
                                    int displayMode) {
        // A bean with no tmpic but with a ziku_name gets a PNG path under the local font directory
        // and keeps it. The image is created only if that file does not exist yet, so later
        // renders reuse it.
        for (DynamicBean bean : list) {
            String tmpic = bean.tmpic;
            if (TextUtils.isEmpty(tmpic)) {
                if (!TextUtils.isEmpty(bean.ziku_name)) {
                    tmpic = AppConfig.localFontDir + "award/" + bean.ziku_name + ".png";
                    bean.tmpic = tmpic;
                    FileUtil.ensureParentDir(tmpic);
                    if (!new File(tmpic).exists()) {
                        FontImportActivity.createFontNameImage(context, bean.ziku_name,
                                null, tmpic);
                    }
                }
            }

            // Mode 1 marks every bean as TTF before the adapter gets the list.
            if (displayMode == 1) {
                bean.is_ttf = 1;
            }
        }


        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);

        // Each section gets its own horizontal adapter, and row clicks go to the header click
        // listener.
        AwardHeaderAdapter adapter = new AwardHeaderAdapter();
        adapter.setOnItemClickListener(headerClickListener);
        adapter.setDisplayMode(displayMode);
        adapter.setItems(list);

        recyclerView.setAdapter(adapter);

    }

    private void updateCountdownText() {

        // The phase is worked out again from the bean's times on each call, including the call
        // made when the timer completes.
        awardInfo.generateTimeStatus();

        // Phases 0, 1 and 2 count down to the start time, the writing deadline and the review end.
        // Phase 3 stops the timer and shows fixed text. Any other status changes nothing.
        if (awardInfo.getTimeStatus() == 0) {
            long startdiff = calcRemainingSeconds(awardInfo.getStart_time(), awardInfo.getNowtime());
            startCountdown(startdiff);
            periodText.setText("- 距离活动开始 -");
        } else if (awardInfo.getTimeStatus() == 1) {
            long writediff = calcRemainingSeconds(awardInfo.getDead_line(), awardInfo.getNowtime());
            startCountdown(writediff);
            periodText.setText("- 距离创作字体结束 -");
        } else if (awardInfo.getTimeStatus() == 2) {
            long startdiff = calcRemainingSeconds(awardInfo.getReview_endtime(), awardInfo.getNowtime());
            startCountdown(startdiff);
            periodText.setText("- 距离评选字体结束 -");
        } else if (awardInfo.getTimeStatus() == 3) {
            if (timeDisposable != null) {
                timeDisposable.dispose();
            }
            //评选结果公布
            timeText.setText("评选结果公告");
            periodText.setText("- 评选结束 -");
        }
    }

    /**
     * Turns a millisecond difference into seconds, rounding any partial second up. Example: 2500
     * ms gives 2 + 1 = 3, and 3000 ms gives 3.
     */
    private long calcRemainingSeconds(long timestamp1, long timestamp2) {
        long diff = timestamp1 - timestamp2;
        if (diff % 1000 == 0) {
            return diff / 1000;
        } else {
            return diff / 1000 + 1;
        }
    }

    private void startCountdown(final long totalSeconds) {
        if (timeDisposable != null) {
            timeDisposable.dispose();
        }
        // Emits 0 through totalSeconds+1, one per second, starting at once. Ticks are dropped if
        // the main thread falls behind.
        timeDisposable = Flowable.intervalRange(0, totalSeconds + 2, 0, 1, TimeUnit.SECONDS)
                .onBackpressureDrop()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer() {
                    @Override
                    public void accept(Object o) {
                        onTick((Long) o);
                    }

                    public void onTick(Long aLong) {
                        // Example: totalSeconds 3 shows 3, 2, 1 and 0 seconds and adds 1000 ms to
                        // nowtime each time. Tick 4 changes nothing, and completion then
                        // recomputes the phase from the advanced nowtime.
                        if (totalSeconds - aLong >= 0) {
                            awardInfo.setNowtime(awardInfo.getNowtime() + 1000);
                            timeText.setText(TimeUtil.formatCountdown(((totalSeconds - aLong) * 1000)));
                        }

                    }
                }).doOnComplete(new Action() {
                    @Override
                    public void run() {
                        updateCountdownText();
                    }
                }).subscribe();
    }

    @Override
    public void onClick(View view) {
        if (headerClickListener != null) {
            headerClickListener.onClick(view);
        }
    }


}
