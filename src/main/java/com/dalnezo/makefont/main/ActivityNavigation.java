/*
 * Shows a swipeable introduction of three or four full-screen image pages and closes itself with a
 * fade-and-slide animation when the user leaves it. onCreate builds the pages in setupSlidingPane.
 * If the launching intent carries a check_privacy extra and the policy has not been accepted yet,
 * it also shows a privacy dialog that cannot be cancelled. The page list built there feeds
 * NavigationPagerAdapter, the indicator dots and pageChangeListener, which keeps the dots and the
 * right-to-left exit gesture in step with the current page. Logged-in users leave by tapping page
 * four; guests tap page three or use the gesture on it.
 */
package com.dalnezo.makefont.main;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalnezo.makefont.FontConfig;
import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.base.BaseActivity;
import com.dalnezo.makefont.commutil.ActivityStack;
import com.dalnezo.makefont.commutil.AppUtil;
import com.dalnezo.makefont.commutil.EventReporter;
import com.dalnezo.makefont.commview.NavigationViewPager;
import com.dalnezo.makefont.commview.ProtocolDialog;

import java.util.ArrayList;

public class ActivityNavigation extends BaseActivity implements
		View.OnClickListener {
	private NavigationViewPager viewPager;
	private ImageView indicator1, indicator2, indicator3, indicator4;
	/**
	 * Number of pages built by setupSlidingPane; it stays -1 until then, and pageChangeListener
	 * compares the page index against pageCount - 1 to detect the last page.
	 */
	private int pageCount = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupSlidingPane();

		// The dialog appears only when the check_privacy extra is present and FontConfig says the
		// policy was not accepted before; accepting records that, so later launches skip it.
		if (getIntent().getExtras() != null
				&& getIntent().getExtras().containsKey("check_privacy")) {
			if (!FontConfig.getInstance().isPersonalPrivacyPolicyShowed()) {
				new ProtocolDialog.ProtocolDialogBuilder(ActivityNavigation.this)
						.setCancelable(false)
						.setPositiveButton(new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								FontConfig.getInstance().setPersonalPrivacyPolicyShowed(true);
								dialog.dismiss();
							}
						})
						.setNegativeButton(new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The dialog is not cancelable, so declining is the only other way
								// out, and it hands off to ActivityStack.finishAll rather than
								// just dismissing.
								ActivityStack.finishAll();
							}
						}).build().show();
			}
		}
	}


	@SuppressLint("InflateParams")
	private void setupSlidingPane() {
		setContentView(R.layout.activity_navigation);
		findViewById(R.id.tv_start).setOnClickListener(this); // 跳转过
		findViewById(R.id.activity_navigation_progress_text).setOnClickListener(
				this); // 跳转过
		viewPager = (NavigationViewPager) findViewById(R.id.navigation_viewpager);

		// Exit by gesture, debounced with isRapidClick so a repeated trigger does not finish
		// twice.
		viewPager.setRightToLeftListener(new NavigationViewPager.OnRightToLeftListener() {
			@Override
			public void onRightToLeft() {
				if (AppUtil.isRapidClick())
					return;
				finish();
				overridePendingTransition(R.anim.fast_alpha_in, R.anim.slide_out_left);
			}
		});
		// Off at first so the gesture cannot fire on early pages; onPageSelected turns it on only
		// on a guest's last page.
		viewPager.setSupportRightToLeft(false);
		indicator1 = (ImageView) findViewById(R.id.navigation_indicator_1);
		indicator2 = (ImageView) findViewById(R.id.navigation_indicator_2);
		indicator3 = (ImageView) findViewById(R.id.navigation_indicator_3);
		indicator4 = (ImageView) findViewById(R.id.navigation_indicator_4);
		
		ArrayList<View> pageViews = new ArrayList<>();
		LayoutInflater inflater = LayoutInflater.from(this);

		// All pages share one layout and differ only in the background set below; each view is
		// inflated once and reused by the adapter for the activity's lifetime.
		View v1 = inflater.inflate(R.layout.item_navigation_one, null, false);
		View v2 = inflater.inflate(R.layout.item_navigation_one, null, false);
		View v3 = inflater.inflate(R.layout.item_navigation_one, null, false);
		pageViews.add(v1);
		pageViews.add(v2);
		pageViews.add(v3);
		// A non-zero user id selects the four-image set and makes the fourth page the tappable
		// exit; otherwise the three-image set is used and the third page exits. Example: userId 0
		// gives pageCount 3, so indicator4 is hidden.
		if (UserInfo.getInstance().getUserId() != 0) {
			View v4 = inflater.inflate(R.layout.item_navigation_one, null, false);
			pageViews.add(v4);
			v1.findViewById(R.id.image).setBackground(getResources().getDrawable(R.drawable.navigation_four_one));
			v2.findViewById(R.id.image).setBackground(getResources().getDrawable(R.drawable.navigation_four_two));
			v3.findViewById(R.id.image).setBackground(
					getResources().getDrawable(R.drawable.navigation_four_three));
			v4.findViewById(R.id.image).setBackground(
					getResources().getDrawable(R.drawable.navigation_four_four));
			v4.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (AppUtil.isRapidClick())
						return;
					finish();
					overridePendingTransition(R.anim.fast_alpha_in, R.anim.slide_out_left);
				}
			});
		} else {
			v1.findViewById(R.id.image).setBackground(getResources().getDrawable(R.drawable.navigation_three_one));
			v2.findViewById(R.id.image).setBackground(getResources().getDrawable(R.drawable.navigation_three_two));
			v3.findViewById(R.id.image).setBackground(
					getResources().getDrawable(R.drawable.navigation_three_three));
			v3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (AppUtil.isRapidClick())
						return;
					finish();
					overridePendingTransition(R.anim.fast_alpha_in, R.anim.slide_out_left);
				}
			});
		}

		// pageCount is set before the listener is attached because onPageSelected derives the last
		// index from it.
		pageCount = pageViews.size();
		updateIndicatorVisibility(pageCount);
		NavigationPagerAdapter pagerAdapter = new NavigationPagerAdapter(pageViews);
		viewPager.setAdapter(pagerAdapter);
		viewPager.addOnPageChangeListener(pageChangeListener);
	}

	/**
	 * Shows one dot per page for sizes 1 to 4; any other size leaves the dots as the layout
	 * defined them.
	 */
	private void updateIndicatorVisibility(int pageSize) {
		switch (pageSize) {
		case 1:
			indicator1.setVisibility(View.VISIBLE);
			indicator2.setVisibility(View.GONE);
			indicator3.setVisibility(View.GONE);
			indicator4.setVisibility(View.GONE);
			break;
		case 2:
			indicator1.setVisibility(View.VISIBLE);
			indicator2.setVisibility(View.VISIBLE);
			indicator3.setVisibility(View.GONE);
			indicator4.setVisibility(View.GONE);
			break;
		case 3:
			indicator1.setVisibility(View.VISIBLE);
			indicator2.setVisibility(View.VISIBLE);
			indicator3.setVisibility(View.VISIBLE);
			indicator4.setVisibility(View.GONE);
			break;
		case 4:
			indicator1.setVisibility(View.VISIBLE);
			indicator2.setVisibility(View.VISIBLE);
			indicator3.setVisibility(View.VISIBLE);
			indicator4.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Marks the dot at the 0-based index current as selected and the others unselected; indices
	 * outside 0 to 3 change nothing.
	 */
	private void updateIndicatorSelection(int current) {
		switch (current) {
		case 0:
			indicator1.setBackgroundResource(R.drawable.bg_indicator_navigation_selected);
			indicator2.setBackgroundResource(R.drawable.bg_indicator_navigation_unselected);
			indicator3.setBackgroundResource(R.drawable.bg_indicator_navigation_unselected);
			indicator4.setBackgroundResource(R.drawable.bg_indicator_navigation_unselected);
			break;
		case 1:
			indicator1.setBackgroundResource(R.drawable.bg_indicator_navigation_unselected);
			indicator2.setBackgroundResource(R.drawable.bg_indicator_navigation_selected);
			indicator3.setBackgroundResource(R.drawable.bg_indicator_navigation_unselected);
			indicator4.setBackgroundResource(R.drawable.bg_indicator_navigation_unselected);
			break;
		case 2:
			indicator1.setBackgroundResource(R.drawable.bg_indicator_navigation_unselected);
			indicator2.setBackgroundResource(R.drawable.bg_indicator_navigation_unselected);
			indicator3.setBackgroundResource(R.drawable.bg_indicator_navigation_selected);
			indicator4.setBackgroundResource(R.drawable.bg_indicator_navigation_unselected);
			break;
		case 3:
			indicator1.setBackgroundResource(R.drawable.bg_indicator_navigation_unselected);
			indicator2.setBackgroundResource(R.drawable.bg_indicator_navigation_unselected);
			indicator3.setBackgroundResource(R.drawable.bg_indicator_navigation_unselected);
			indicator4.setBackgroundResource(R.drawable.bg_indicator_navigation_selected);
			break;
		}
	}

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int current) {
			Logger.logError("qHp", "onPageSelected position = " + current);
			updateIndicatorSelection(current);
			// Example: a guest with 3 pages reaching index 2 enables the gesture, and going back
			// to index 1 disables it again. For non-zero user ids it always stays off, since their
			// exit is the tap on page four.
			boolean supportRtoL = UserInfo.getInstance().getUserId() == 0
					&& current == (pageCount - 1);
			viewPager.setSupportRightToLeft(supportRtoL);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	/**
	 * Serves the prebuilt page views directly, so each view is also its own key object in the
	 * ViewPager.
	 */
	public class NavigationPagerAdapter extends PagerAdapter {
		private ArrayList<View> pageViews;

		NavigationPagerAdapter(ArrayList<View> pageViews) {
			super();
			this.pageViews = pageViews;
		}

		@Override
		public int getCount() {
			return this.pageViews.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Adds the stored view instead of inflating a new one; destroyItem removing it again
			// is what allows the same view to be re-added when its page comes back into range.
			container.addView(pageViews.get(position));
			return pageViews.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(pageViews.get(position));
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Identity comparison works because instantiateItem returns the view itself as the
			// key.
			return arg0 == arg1;
		}
	}



	private void exitWithAnimation() {
		finish();
		overridePendingTransition(R.anim.fast_alpha_in, R.anim.slide_out_left);
	}

	@Override
	public void onClick(View v) {
		// Both skip controls share this path; the reported event code tells them apart, 250 for
		// the progress text and 251 for the start button.
		if (v.getId() == R.id.activity_navigation_progress_text || v.getId() == R.id.tv_start) {
			if (AppUtil.isRapidClick()) return;
			EventReporter.reportEvent(this,
					null,
					v.getId() == R.id.activity_navigation_progress_text ? 250 : 251);
			exitWithAnimation();
		}
	}
}
