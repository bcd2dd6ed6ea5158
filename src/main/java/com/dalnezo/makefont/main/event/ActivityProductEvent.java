/*
 * Builds an event page with a pager that switches between two list fragments. The header (title,
 * description, picture) is filled by whichever fragment reports data. onCreate reads the event id
 * and creates both fragments with the same event arguments but different sort types, registering
 * one shared listener on each. The join button reports an event and opens ProductEditActivity for
 * this event; any other click closes the screen.
 */
package com.dalnezo.makefont.main.event;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnezo.makefont.R;
import com.dalnezo.makefont.base.BaseActivity;
import com.dalnezo.makefont.commbean.EventBean;
import com.dalnezo.makefont.commutil.EventReporter;
import com.dalnezo.makefont.commutil.ImageLoadUtils;
import com.dalnezo.makefont.main.view.TabLayout;
import com.dalnezo.makefont.product.ProductEditActivity;

/**
 * Works (字说) of a design event: the event picture and rules above a hot and a newest list, each
 * a ProductionListFragment2, and a button to take part. Extras: String "actID", "actName".
 */
public class ActivityProductEvent extends BaseActivity implements View.OnClickListener {

    /**
     * These three arrays are parallel: index 0 is the first tab with sort type 1, and index 1 is
     * the second tab with sort type 2.
     */
    private final String[] tabTitles = {"最热", "最新"};
    private final int[] sortTypes = {1, 2};
    private final Fragment[] fragments = new Fragment[2];
    private TextView titleText;
    private TextView contentText;
    private ImageView eventImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_event);
        int actId;
        try {
            // A missing or non-numeric actID makes parseInt throw, and the screen closes before
            // any view is wired.
            actId = Integer.parseInt(getIntent().getStringExtra("actID"));
        } catch (Exception e) {
            finish();
            return;
        }
        String actName = getIntent().getStringExtra("actName");
        findViewById(R.id.iv_product_event_back).setOnClickListener(this);
        findViewById(R.id.btn_product_event_join).setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.tv_product_event_title);
        contentText = (TextView) findViewById(R.id.tv_product_event_content);
        eventImage = (ImageView) findViewById(R.id.iv_product_event_pic);
        titleText.setText(actName);
        for (int i = 0; i < fragments.length; i++) {
            Bundle args = new Bundle();
            args.putInt("sort_type", sortTypes[i]);
            args.putInt("act_id", actId);
            args.putString("act_name", actName);
            ProductionListFragment2 fragment = new ProductionListFragment2();
            fragment.setArguments(args);
            // dataListener is a field initializer, so it is already set here even though it is
            // declared below onCreate.
            fragment.setDataListener(dataListener);
            fragments[i] = fragment;
        }
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager_product_event);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // After the activity is recreated, FragmentPagerAdapter returns the restored
                // fragments rather than the array's new ones. Attaching the listener again here
                // keeps the header updating.
                Object item = super.instantiateItem(container, position);
                if (item instanceof ProductionListFragment2) {
                    ((ProductionListFragment2) item).setDataListener(dataListener);
                }
                return item;
            }

            @Override
            public int getCount() {
                return fragments.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabTitles[position];
            }
        });
        ((TabLayout) findViewById(R.id.tab_product_event)).setupWithViewPager(viewPager);
    }

    private final ProductionListFragment2.DataListener dataListener = new ProductionListFragment2.DataListener() {
        @Override
        public void onDataLoaded(EventBean data, int sortType, int i) {
            // Both fragments call this, and each successful call overwrites the header, so the
            // last one to load wins. Results that arrive while the screen is finishing are
            // dropped.
            if (data == null || isFinishing()) return;
            // If the server sends an empty name, the title taken from the actName extra stays.
            if (!TextUtils.isEmpty(data.getAct_name())) titleText.setText(data.getAct_name());
            contentText.setText(data.getContent());
            ImageLoadUtils.displayImageWithResId(ActivityProductEvent.this, eventImage, data.getActivity_pic(), R.drawable.font_bg_main_default);
        }
    };

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_product_event_join) {
            EventReporter.reportEvent(this, null, 196);
            // The id is forwarded as the raw string extra, not the parsed int given to the
            // fragments.
            startActivity(new Intent(this, ProductEditActivity.class).putExtra("act_id", getIntent().getStringExtra("actID")));
            return;
        }
        finish();
    }
}
