/*
 * Hosts the "my fonts" screen: a two-page pager holding WritingFontsFragment at index 0 and
 * MyFontsWrittenFragment at index 1, switched only through two header buttons. A header label
 * toggles a manage mode on whichever page is current, and the static isManaging flag blocks tab
 * switching while that mode is on; WritingFontsFragment also reads it when it refreshes its list.
 * The fragments call back into setAdminVisible, showMask and hideMask to drive the label and a
 * mask view. onActivityResult reports the outcome of a submission with either a dialog or a toast.
 */
package com.dalnezo.makefont.main.myfont;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnezo.makefont.AppConfig;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.base.BaseActivity;
import com.dalnezo.makefont.commutil.ImageLoaderManager;
import com.dalnezo.makefont.commview.NoScrollViewPager;
import com.dalnezo.makefont.commview.OneButtonDialog;
import com.dalnezo.makefont.commview.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ActivityMainMyFonts extends BaseActivity {

    DisplayMetrics displayMetrics;
    NoScrollViewPager pager;

    /**
     * The array length sets the page count through FontsPagerAdapter.getCount, so its two entries
     * line up with the two cases in getItem.
     */
    String[] tabTitles = {"书写中", "已生成"};
    TextView adminText;
    LinearLayout tabsLayout;

    /**
     * Static so the fragments can read it without a reference to this activity; it is reset in
     * onCreate because a static value outlives any one instance.
     */
    public static boolean isManaging = false;
    /**
     * Tells the admin label's click handler which page to act on; it is set by the two tab
     * buttons.
     */
    public boolean isWritingTab = true;

    private Button writingButton;
    private Button writtenButton;

    private View maskView;

    WritingFontsFragment writingFragment;
    MyFontsWrittenFragment writtenFragment;

    /**
     * Each page remembers its own label text so that switching tabs restores the label that page
     * last showed.
     */
    private String writingManageLabel = "管理";
    private String writtenManageLabel = "管理";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isManaging = false;
        initViews();
    }

    @Override
    public void onBackPressed() {
        isManaging = false;
        AppConfig.isReady = true;
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the bitmaps held by ImageLoaderManager once the screen is gone.
        ImageLoaderManager.getInstance().recycleBitmaps();
    }

    private void initViews() {
        setContentView(R.layout.activity_main_my_fonts);
        setViewMarginBottomToFixNavigationBar(findViewById(R.id.pager));
        displayMetrics = getResources().getDisplayMetrics();
        writingButton = (Button) findViewById(R.id.fonts_writing_bt);
        writtenButton = (Button) findViewById(R.id.fonts_writen_bt);
        pager = (NoScrollViewPager) findViewById(R.id.pager);
        tabsLayout = (LinearLayout) findViewById(R.id.tabs);
        pager.setAdapter(new FontsPagerAdapter(getSupportFragmentManager(), tabTitles));
        writingButton.setSelected(true);
        writingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores tab switches while manage mode is on, so the mode can't be left active
                // on a page that is no longer shown.
                if (isManaging)
                    return;
                writingButton.setSelected(true);
                writtenButton.setSelected(false);
                pager.setCurrentItem(0);
                isWritingTab = true;
                // getItem returns the cached fragment rather than a new one, so this reaches the
                // live page; with no rows the label is removed entirely (GONE) instead of offering
                // an empty manage mode.
                if (((WritingFontsFragment) ((FontsPagerAdapter) pager.getAdapter()).getItem(0)).getItemCount() > 0) {
                    ((WritingFontsFragment) ((FontsPagerAdapter) pager.getAdapter()).getItem(0)).setEditMode(false);
                    adminText.setVisibility(View.VISIBLE);
                    adminText.setText(writingManageLabel);
                } else {
                    adminText.setVisibility(View.GONE);
                }
            }
        });
        writtenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isManaging)
                    return;
                writingButton.setSelected(false);
                writtenButton.setSelected(true);
                pager.setCurrentItem(1);
                // Mirrors the writing tab, but isWritingTab is only cleared after the label is
                // updated; nothing between reads it, so the order has no effect.
                if (((MyFontsWrittenFragment) ((FontsPagerAdapter) pager.getAdapter()).getItem(1)).getFontCount() > 0) {
                    ((MyFontsWrittenFragment) ((FontsPagerAdapter) pager.getAdapter()).getItem(1)).setAllOpen(false);
                    adminText.setVisibility(View.VISIBLE);
                    adminText.setText(writtenManageLabel);
                } else {
                    adminText.setVisibility(View.GONE);
                }
                isWritingTab = false;
            }
        });
        // Assigned after the button listeners are installed, which is fine because those listeners
        // read it only when clicked.
        adminText = (TextView) findViewById(R.id.head_admin);
        adminText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label's current text chooses the action: "管理" enters manage mode, and any
                // other text (here "取消") leaves it.
                if (adminText.getText().toString().equals("管理")) {
                    if (isWritingTab) {
                        // On the writing page the label flips only when setEditMode returns true,
                        // which it does once that fragment has built its adapter; the written page
                        // flips unconditionally.
                        if (((WritingFontsFragment) ((FontsPagerAdapter) pager.getAdapter()).getItem(0)).setEditMode(true)) {
                            adminText.setText("取消");
                            writingManageLabel = "取消";
                            isManaging = true;
                        }
                    } else {
                        ((MyFontsWrittenFragment) ((FontsPagerAdapter) pager.getAdapter()).getItem(1)).setAllOpen(true);
                        adminText.setText("取消");
                        writtenManageLabel = "取消";
                        isManaging = true;
                    }
                } else {
                    adminText.setText("管理");
                    if (isWritingTab) {
                        ((WritingFontsFragment) ((FontsPagerAdapter) pager.getAdapter()).getItem(0)).setEditMode(false);
                        writingManageLabel = "管理";
                    } else {
                        ((MyFontsWrittenFragment) ((FontsPagerAdapter) pager.getAdapter()).getItem(1)).setAllOpen(false);
                        writtenManageLabel = "管理";
                    }
                    // Leaving manage mode always clears the flag, whichever page is current.
                    isManaging = false;
                }
            }
        });
        findViewById(R.id.head_back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        maskView = findViewById(R.id.activity_fonts_list_mask);
    }

    /**
     * Hiding also ends manage mode; INVISIBLE keeps the label's layout space, unlike the GONE used
     * by the tab buttons.
     */
    public void setAdminVisible(boolean visible) {
        if (visible) {
            adminText.setVisibility(View.VISIBLE);
        } else {
            isManaging = false;
            adminText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Puts the writing page into its empty state and hides the admin label, which also clears
     * isManaging.
     */
    public void setupSlidingPane() {
        ((WritingFontsFragment) ((FontsPagerAdapter) pager.getAdapter()).getItem(0)).showEmpty();
        setAdminVisible(false);
    }

    /**
     * Called by WritingFontsFragment through setLoading while a request or the first-run row
     * animation runs.
     */
    public void showMask() {
        maskView.setVisibility(View.VISIBLE);
    }

    public void hideMask() {
        maskView.setVisibility(View.GONE);
    }

    public class FontsPagerAdapter extends FragmentPagerAdapter {

        String[] titles;

        FontsPagerAdapter(FragmentManager fm, String[] titles) {
            super(fm);
            this.titles = titles;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        /**
         * The FragmentManager may hand back a fragment it restored instead of calling getItem, so
         * the cached fields are refreshed here to point at the fragments actually attached.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            if (position == 0)
                writingFragment = (WritingFontsFragment) fragment;
            else if (position == 1)
                writtenFragment = (MyFontsWrittenFragment) fragment;
            return fragment;
        }

        /**
         * Creates each page lazily and caches it, which lets the activity call getItem directly to
         * reach the same instance; positions other than 0 and 1 return null.
         */
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0: {
                    if (writingFragment == null)
                        writingFragment = new WritingFontsFragment();
                    return writingFragment;
                }
                case 1: {
                    if (writtenFragment == null)
                        writtenFragment = new MyFontsWrittenFragment();
                    return writtenFragment;
                }
                default:
                    return null;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reacts only to request code 10000 with RESULT_OK; data is read without a null check on
        // that path.
        if (requestCode == 10000 && resultCode == RESULT_OK) {
            String ttfFlag = data.getStringExtra("hasTTF");
            boolean isEditName = data.getBooleanExtra("isEditName", false);
            // A flag other than "0" combined with an edited name gets the explanatory dialog;
            // every other successful result gets a short toast.
            if (!"0".equals(ttfFlag) && isEditName) {
                new OneButtonDialog.OneButtonDialogBuilder(this).setTitleResource(R.string
                        .tip_dlg_title)
                        .setMessage("提交成功，字体名称修改稍有延迟，修改成功后会发送至您绑定的邮箱，请注意查收",
                                Gravity.START)
                        .setButton("我知道了", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Clears both image caches when the dialog is
                                        // acknowledged, so images shown afterwards are loaded
                                        // again rather than taken from the caches.
                                        ImageLoader.getInstance().clearDiskCache();
                                        ImageLoader.getInstance().clearMemoryCache();
                                        dialog.dismiss();
                                    }
                                }).setCancelable(false).build().show();
            } else {
                ToastUtil.show("提交成功");
            }
        }
    }

    /**
     * Returns true to switch on the base activity's sliding pane for this screen.
     */
    @Override
    protected boolean enableSlidingPane() {
        return true;
    }
}
