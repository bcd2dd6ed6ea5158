/*
 * Shows a font's template pages in a ViewPager, one page per group of characters, read from
 * TtfDatabase for new fonts and from FontCharDatabase otherwise. onCreate derives flags and paths
 * from the FontItem extra, loads the groups, opens the pager on the first page whose status is not
 * 4, and adds the menu fragment. A broadcast sent after a page is taken, and the public methods,
 * move the current page and reload through refreshPages. The take-picture and generate buttons
 * start the next screens with the current page and counts.
 */
package com.dalnezo.makefont.createrttf.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.base.BaseActivity;
import com.dalnezo.makefont.commutil.StoragePaths;
import com.dalnezo.makefont.commview.ToastUtil;
import com.dalnezo.makefont.createrttf.camera.model.CameraPageItem;
import com.dalnezo.makefont.createrttf.camera.model.CharItem;
import com.dalnezo.makefont.createrttf.database.FontCharDatabase;
import com.dalnezo.makefont.createrttf.database.TtfDatabase;
import com.dalnezo.makefont.javaBean.FontItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 拍照造字的字帖页浏览：每页一格 16 字，菜单中按页码或汉字定位，可拍整页或重拍单字。
 * Extras: font_info (FontItem), first_step_in.
 */
public class ActivityCameraDetail extends BaseActivity implements View.OnClickListener {
    /**
     * These fields are static, so each onCreate overwrites them with the latest font's values and
     * they stay readable without this instance.
     */
    public static String zoom, smallImagePath;

    public int fontId;
    public int goalCount;
    public int hadWritten;
    public boolean inputTtf, isNewFont, haveTtf;
    public String upSc;
    /**
     * Holds one page row per group; loadData reads it with the group count as its limit.
     */
    public ArrayList<CameraPageItem> currentPageList = new ArrayList<>();

    private FontItem fontItem;
    private int userId, currentPage;
    private String ttfPath;
    private List<ArrayList<CharItem>> pageGroups = new ArrayList<>();
    private ViewPager pager;
    private CameraPagerAdapter pagerAdapter;
    private CameraMenuFragment menuFragment;
    private View menuLayout;
    private TextView pageText, progressText;
    /**
     * The pagenum extra is 1-based, so "3" selects index 2. A missing or unparsable value leaves
     * currentPage unchanged, but the pages are still reloaded.
     */
    private BroadcastReceiver pageTakenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                currentPage = Integer.parseInt(intent.getStringExtra("pagenum")) - 1;
            } catch (Exception e) {
                e.printStackTrace();
            }
            refreshPages(true);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_detail);
        fontItem = (FontItem) getIntent().getSerializableExtra("font_info");
        userId = UserInfo.getInstance().getUserId();
        // Precondition: font_info must be present and carry a numeric id; otherwise onCreate
        // throws.
        fontId = Integer.parseInt(fontItem.getFontId());
        isNewFont = "1".equals(fontItem.isNewFont);
        upSc = fontItem.upSc;
        zoom = fontItem.zoom;
        smallImagePath = fontItem.smallImagePath;
        try {
            goalCount = Integer.parseInt(fontItem.goalCount);
        } catch (Exception e) {
            // A missing or non-numeric goal falls back to 6886.
            goalCount = 6886;
        }
        ttfPath = StoragePaths.getDownloadTtfDir() + fontItem.getFontName() + "-" + fontId + ".ttf";
        // inputTtf needs both the downloaded file and a ttfIsInput of "1". The adapter gets the
        // TTF path only in that case.
        haveTtf = new File(ttfPath).exists();
        inputTtf = haveTtf && "1".equals(fontItem.ttfIsInput);

        ((TextView) findViewById(R.id.head_name_text)).setText(fontItem.getFontName());
        pageText = findViewById(R.id.camera_detail_page_tv);
        progressText = findViewById(R.id.camera_detail_progress_tv);
        menuLayout = findViewById(R.id.camera_detail_menu);
        findViewById(R.id.camera_detail_first_tip).setVisibility(
                getIntent().getBooleanExtra("first_step_in", false) ? View.VISIBLE : View.GONE);
        int[] clickIds = {R.id.head_left_layout, R.id.head_right_layout, R.id.camera_detail_take_pic,
                R.id.camera_detail_generate, R.id.camera_detail_first_tip};
        for (int id : clickIds) {
            findViewById(id).setOnClickListener(this);
        }
        pager = findViewById(R.id.camera_detail_vp);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                updatePageText();
            }
        });

        // loadData must run before the adapter is built from pageGroups and before
        // firstUnfinishedPage reads currentPageList.
        loadData();
        pagerAdapter = new CameraPagerAdapter(this, isNewFont, pageGroups, fontId, inputTtf, inputTtf ? ttfPath : "");
        pager.setAdapter(pagerAdapter);
        currentPage = firstUnfinishedPage();
        pager.setCurrentItem(currentPage);
        updatePageText();

        menuFragment = new CameraMenuFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.camera_detail_menu, menuFragment).commit();
        // The receiver is registered last and unregistered in onDestroy. Until then, every
        // page-taken broadcast reloads the pages.
        registerReceiver(pageTakenReceiver, new IntentFilter("com.dalnezo.makefont.ON_PAGE_TAKEN"));
    }

    /** Groups the font's characters into pages by page number; the set is goalCount long unless a TTF is loaded or upSc is "1". */
    private void loadData() {
        int charLimit = inputTtf || "1".equalsIgnoreCase(upSc) ? 6886 : goalCount;
        ArrayList<CharItem> chars = isNewFont ? TtfDatabase.getInstance().listCharInfo(userId, fontId, charLimit)
                : FontCharDatabase.getInstance().getCharInfos(userId, fontId, charLimit);
        pageGroups.clear();
        int lastPage = -1;
        // Groups are runs of equal page numbers that sit next to each other, so the query must
        // return characters ordered by page. Page numbers 1,1,2,2,2 give two groups, of 2 and 3
        // characters.
        for (CharItem item : chars) {
            // CharItem keeps page_num in its width field.
            if (item.getWidth() != lastPage) {
                lastPage = item.getWidth();
                pageGroups.add(new ArrayList<CharItem>());
            }
            pageGroups.get(pageGroups.size() - 1).add(item);
        }
        // The page rows and the written count are re-read together with the groups, so one
        // loadData keeps all three in step.
        currentPageList = isNewFont ? TtfDatabase.getInstance().listPageInfo(userId, fontId, pageGroups.size())
                : FontCharDatabase.getInstance().getPageInfos(userId, fontId, pageGroups.size());
        hadWritten = isNewFont ? TtfDatabase.getInstance().countWrittenCharsInTable(userId, fontId)
                : FontCharDatabase.getInstance().countWritten(userId, fontId);
    }

    private int firstUnfinishedPage() {
        // Returns the first page whose status is not 4. If every page has status 4, it returns the
        // last page; an empty list gives 0.
        for (int i = 0; i < currentPageList.size(); i++) {
            if (currentPageList.get(i).getStatus() != 4) {
                return i;
            }
        }
        return Math.max(0, currentPageList.size() - 1);
    }

    private void updatePageText() {
        // Pages are shown 1-based: index 2 of 10 pages reads "3/10".
        pageText.setText((currentPage + 1) + "/" + getTotalPages());
        progressText.setText(getString(R.string.camera_detail_progress, hadWritten, inputTtf || "1".equalsIgnoreCase(upSc) ? 6886 : goalCount));
    }

    public void setCurrentPageIndex(int index) {
        // Only stores the index; the pager moves there on the next refreshPages.
        currentPage = index;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getTotalPages() {
        return pageGroups.size();
    }

    /** Marks the searched character in the page grids. */
    public void setPageFilePath(String keyword) {
        pagerAdapter.setKeyword(keyword);
    }

    /** Shows the current page; with reload the pages and counts are read again from the database. */
    public void refreshPages(boolean reload) {
        if (reload) {
            loadData();
            pagerAdapter.setData(pageGroups);
            // The fragment's view may not exist yet, because the fragment commit in onCreate is
            // asynchronous.
            if (menuFragment.getView() != null) {
                menuFragment.refreshProgress();
            }
        }
        pagerAdapter.notifyDataSetChanged();
        // Applied after notifyDataSetChanged, so an index set by the receiver or
        // setCurrentPageIndex lands on the refreshed pages.
        pager.setCurrentItem(currentPage);
        updatePageText();
        // Closed after the menu's own handler, which still reads the focused search field.
        menuLayout.post(new Runnable() {
            @Override
            public void run() {
                menuLayout.setVisibility(View.GONE);
            }
        });
    }

    /** Shows the characters not yet taken in the downloaded TTF and opens the full 6886-character set. */
    public void loadLocalTtf(boolean quiet) {
        // Without the file, nothing changes except that a toast is shown.
        if (!new File(ttfPath).exists()) {
            ToastUtil.showIn(this, getString(R.string.camera_detail_no_ttf), ToastUtil.defaultDuration);
            return;
        }
        // Set before refreshPages(true) so loadData uses the 6886-character limit. quiet only
        // suppresses the success toast.
        inputTtf = true;
        pagerAdapter.setSampleText(ttfPath);
        pagerAdapter.notifyLoaded();
        refreshPages(true);
        menuFragment.loadData(6886);
        if (!quiet) {
            ToastUtil.showIn(this, getString(R.string.camera_detail_ttf_loaded), ToastUtil.defaultDuration);
        }
    }

    /** Called when a single character is opened for a retake: the menu closes. */
    public void dismissSingleFix() {
        menuLayout.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_left_layout:
                onBackPressed();
                break;
            case R.id.head_right_layout:
                // The header's right button toggles the menu.
                menuLayout.setVisibility(menuLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case R.id.camera_detail_first_tip:
                v.setVisibility(View.GONE);
                break;
            case R.id.camera_detail_take_pic:
                // Zero-padded to three digits, so index 4 becomes "005". The same string names the
                // saved page file.
                String pageNum = String.format(Locale.US, "%03d", currentPage + 1);
                Intent take = new Intent(this, ActivityCameraTakeTemplatePic.class);
                take.putExtra("font_id", String.valueOf(fontId));
                take.putExtra("page_num", pageNum);
                take.putExtra("save_path", StoragePaths.getCameraPageFile(fontId, pageNum));
                take.putExtra("target", goalCount);
                take.putExtra("had_written_num", hadWritten);
                take.putExtra("input_ttf", inputTtf);
                take.putExtra("font_name", fontItem.getFontName());
                // The template screen reads the page-file flag under an empty key.
                take.putExtra("", isNewFont);
                startActivity(take);
                break;
            case R.id.camera_detail_generate:
                Intent generate = new Intent(this, ActivityFontCreateCameraGetFont.class);
                generate.putExtra("font_id", fontId);
                generate.putExtra("target", goalCount);
                generate.putExtra("font_name", fontItem.getFontName());
                generate.putExtra("had_write_num", hadWritten);
                startActivity(generate);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open menu; only a second back leaves the screen.
        if (menuLayout.getVisibility() == View.VISIBLE) {
            menuLayout.setVisibility(View.GONE);
            return;
        }
        finish();
        overridePendingTransition(R.anim.fast_alpha_in, R.anim.slide_out_right);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(pageTakenReceiver);
        super.onDestroy();
    }
}
