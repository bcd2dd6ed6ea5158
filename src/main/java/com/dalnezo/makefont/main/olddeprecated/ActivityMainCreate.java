/*
 * Shows a full-screen chooser that opens with a circular reveal and closes with a matching
 * circular hide. The launching intent gives the reveal point. The layout is filled with today's
 * date and a random tip, and after layout a posted task runs four animations together: reveal,
 * cancel-button rotation, spring-in buttons and title fade. Picking one of three options stores
 * RESULT_OK with a type of 1, 2 or 3 and then takes the same closing path as back. The hide
 * animation's end listener finishes the activity, so closing always waits for that animation. The
 * help item opens a page and leaves this screen open.
 */
package com.dalnezo.makefont.main.olddeprecated;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringChain;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.base.BaseActivity;
import com.dalnezo.makefont.commutil.EventReporter;
import com.dalnezo.makefont.commutil.StringUtil;
import com.dalnezo.makefont.htmlshow.HtmlShowActivty;
import com.zenvato.circularrevealcompat.CircularRevealAnimations;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

/**
 * 主页面新建
 */
public class ActivityMainCreate extends BaseActivity implements View.OnClickListener {

    /**
     * Parent of the option buttons; springButtons animates its children except TextView and
     * RelativeLayout ones.
     */
    private ViewGroup buttonRoot;
    private View rootView;
    private View cancelButton;
    private View titleView;
    /**
     * Point the reveal grows from and the hide shrinks back to; it is 0 on an axis whose intent
     * extra is missing.
     */
    private int revealCenterX;
    private int revealCenterY;

    @Override
    public void onBackPressed() {
        // Turns the cancel button back from 45 to 0 degrees. The activity does not finish here;
        // circularHide's end listener does.
        rotateView(cancelButton, 45, 0);
        circularHide(rootView, revealCenterX, revealCenterY);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The reveal point must be read before initViews posts the task that uses it.
        setupSlidingPane();
        initViews();
    }

    private void setupSlidingPane() {
        Intent intent = getIntent();
        revealCenterX = intent.getIntExtra("extra_reveal_center_x", 0);
        revealCenterY = intent.getIntExtra("extra_reveal_center_y", 0);
    }

    private void initViews() {
        setContentView(R.layout.activity_main_create);
        rootView = findViewById(R.id.activity_main_create_root);
        titleView = findViewById(R.id.activity_main_create_title);
        TextView day = (TextView) findViewById(R.id.activity_main_create_day);
        TextView week = (TextView) findViewById(R.id.activity_main_create_week);
        TextView yearMonth = (TextView) findViewById(R.id.activity_main_create_year_month);
        TextView tip = (TextView) findViewById(R.id.activity_main_create_tip);
        View explainTV = findViewById(R.id.activity_main_create_explain);
        explainTV.setOnClickListener(this);

        buttonRoot = (ViewGroup) findViewById(R.id.activity_main_create_button_root);
        View writing = findViewById(R.id.activity_main_create_writing);
        View brush = findViewById(R.id.activity_main_create_pager_brush);
        View note = findViewById(R.id.activity_main_create_note);
        cancelButton = findViewById(R.id.activity_main_create_cancel);

        writing.setOnClickListener(this);
        brush.setOnClickListener(this);
        note.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // DecimalFormat "#00" pads to at least two digits, so day 5 becomes "05" and day 17 stays
        // "17".
        final Calendar cal = Calendar.getInstance();
        DecimalFormat df = new DecimalFormat("#00");
        day.setText(df.format(cal.get(Calendar.DAY_OF_MONTH)));
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 and is passed to StringUtil unchanged.
        week.setText(StringUtil.getLabelForIndex(cal.get(Calendar.DAY_OF_WEEK)));
        // Calendar.MONTH is zero-based, so January's 0 becomes 1 and is shown as "01".
        int month = cal.get(Calendar.MONTH) + 1;
        yearMonth.setText(getString(R.string.year_and_month, df.format(month), cal.get(Calendar.YEAR)));

        String[] tips = getResources().getStringArray(R.array.main_create_tips);
        // nextInt(length) picks an index from 0 to length-1; an empty tips array would make
        // nextInt throw.
        tip.setText(tips[new Random().nextInt(tips.length)]);

        // The root stays hidden until the reveal starts, so the full view never shows first. post
        // runs after layout, so the width and height read by the animations are already measured.
        rootView.setVisibility(View.INVISIBLE);
        rootView.post(new Runnable() {
            @Override
            public void run() {
                circularReveal(rootView, revealCenterX, revealCenterY);
                rotateView(cancelButton, 0, 45);
                springButtons(buttonRoot);
                fadeInTitle();
            }
        });
    }

    private void circularReveal(final View view, int cx, int cy) {
        // The circle's center moves from (cx, cy) to the view's center while the radius grows. A
        // 1080x1920 view ends at center (540, 960) with radius 2112.
        int vcx = view.getWidth() / 2;
        int vcy = view.getHeight() / 2;
        // Starting at the cancel button's larger side makes the circle first cover about that
        // button.
        int revealStartRadius = Math.max(cancelButton.getWidth(), cancelButton.getHeight());
        // Half the diagonal is at most 0.71 of the longer side, so 1.1 times the longer side,
        // measured from the center, always reaches every corner.
        float revealEndRadius = Math.max(view.getWidth(), view.getHeight()) * 1.1f;
        Animator revealAnimator = CircularRevealAnimations.createRevealAnimator(view, cx, cy, revealStartRadius,
                vcx, vcy, revealEndRadius);
        revealAnimator.setDuration(500);
        revealAnimator.setInterpolator(new AccelerateInterpolator());
        view.setVisibility(View.VISIBLE);
        revealAnimator.start();
    }

    /**
     * Runs the reveal in reverse: it starts at the view's center with full radius and shrinks to
     * radius 0 at (cx, cy).
     */
    private void circularHide(final View view, int cx, int cy) {
        int vcx = view.getWidth() / 2;
        int vcy = view.getHeight() / 2;
        float revealStartRadius = Math.max(view.getWidth(), view.getHeight()) * 1.1f;
        float revealEndRadius = 0;
        Animator revealAnimator = CircularRevealAnimations.createRevealAnimator(view, vcx, vcy, revealStartRadius,
                cx, cy, revealEndRadius);
        revealAnimator.setDuration(500);
        revealAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.INVISIBLE);
                finish();
                // A transition of 0, 0 turns off the window exit animation, so the circular hide
                // is the only visible exit.
                overridePendingTransition(0, 0);
            }
        });
        revealAnimator.start();
    }

    private void rotateView(View view, int r0, int r1) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "rotation", r0, r1);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(150);
        animator.start();
    }

    private void springButtons(ViewGroup container) {
        // In Rebound, the values are main tension and friction followed by attachment tension and
        // friction. Each spring in the chain follows the one before it, so the buttons move in
        // staggered order.
        SpringChain springChain = SpringChain.create(30, 6, 40, 8);
        int count = container.getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = container.getChildAt(i);
            // Button extends TextView, so Button children are skipped here as well and keep their
            // place.
            if (child instanceof TextView || child instanceof RelativeLayout) continue;
            springChain.addSpring(new SimpleSpringListener() {
                @Override
                public void onSpringUpdate(Spring spring) {
                    child.setTranslationY((float) spring.getCurrentValue());
                }
            });
        }
        List<Spring> springs = springChain.getAllSprings();
        // Every spring starts at the screen height in pixels, which puts each child one screen
        // height below its layout position.
        int h = getResources().getDisplayMetrics().heightPixels;
        for (int i = 0; i < springs.size(); i++) {
            Spring spring = springs.get(i);
            spring.setCurrentValue(h);
        }
        // The first added child leads. Setting its end value to 0 pulls it back to its layout
        // position, and the other springs follow in order.
        springChain.setControlSpringIndex(0).getControlSpring().setEndValue(0);
    }

    private void fadeInTitle() {
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(titleView, "alpha", 0, 1);
        alphaAnimator.setDuration(800);
        alphaAnimator.start();
    }

    /**
     * The result is set before onBackPressed, so it is already stored when the hide animation
     * finishes the activity.
     */
    private void finishWithType(int type) {
        Intent result = new Intent();
        result.putExtra("extra_create_type",type);
        setResult(Activity.RESULT_OK,result);
        onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_main_create_cancel:
                onBackPressed();
                break;
            case R.id.activity_main_create_writing:
                EventReporter.reportEvent(this, null, 11);
                finishWithType(1);
                break;
            case R.id.activity_main_create_pager_brush:
                EventReporter.reportEvent(this, null, 225);
                finishWithType(2);
                break;
            case R.id.activity_main_create_note:
                EventReporter.reportEvent(this, null, 138);
                finishWithType(3);
                break;
            case R.id.activity_main_create_explain://查看帮助文档
                EventReporter.reportEvent(this, null, 221);
                // The help page opens on top of this screen without closing it or setting a
                // result.
                Intent intent = new Intent(this, HtmlShowActivty.class);
                intent.putExtra("url", "https://help.fontapp.example/help/help/help.html");
                startActivity(intent);
                break;
        }
    }
}
