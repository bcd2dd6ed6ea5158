/*
 * Runs the search screen, which has two modes. Hint mode shows saved history and hot font names,
 * and result mode shows a two-tab pager holding a font results page and a user results page. A
 * keyword comes from the IME search action or from tapping a history or hot entry; each path sets
 * keyword and then calls performSearch. performSearch hides the keyboard, switches to result mode
 * and hands the keyword to the current tab. Two pending flags let the other tab run the same
 * keyword once it is selected. History is stored in preferences as one space-joined string and
 * rewritten on each addition and in onDestroy.
 */
package com.dalnezo.makefont.main.search;

import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.FontApiClient;
import com.dalnezo.makefont.api.ResultCallback;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.base.BaseActivity;
import com.dalnezo.makefont.commutil.AppUtil;
import com.dalnezo.makefont.commutil.EventReporter;
import com.dalnezo.makefont.commutil.PreferencesUtil;
import com.dalnezo.makefont.commview.AutoChangeLineLayout;
import com.dalnezo.makefont.javaBean.JavaFontListHotNew;
import com.dalnezo.makefont.personal.View.MyTopIndicator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;


public class ActivitySearch extends BaseActivity implements View.OnClickListener, MyTopIndicator.OnMyTopIndicatorListener {
    /**
     * The user id is read when the activity is constructed, so each user id gets its own stored
     * history.
     */
    private String historyKey = "search_history_key" + UserInfo.getInstance().getUserId();
    /**
     * Index 0 is the font results page and index 1 the user page. The adapter replaces each entry
     * with the instance the FragmentManager actually attaches.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Replaced by the intent extra in setupSlidingPane when present, and again by a non-empty
     * network result in onCreate.
     */
    private ArrayList<String> hotList = new ArrayList<>();
    /**
     * Most recent entry first, with at most 20 entries after addToHistory. Entries hold no spaces,
     * because the stored string is split on spaces when it is loaded.
     */
    private List<String> historyList = new ArrayList<>();
    /**
     * Kept in step by onPageSelected and read by performSearch to pick the page that receives a
     * new keyword.
     */
    private int currentTab = 0;
    // Set when a search ran on another tab, so this tab searches once it is selected
    private boolean pendingTabSearch = false;
    /**
     * Set by a search on the font page; onPageSelected consumes it to run the same keyword on the
     * user page.
     */
    private boolean pendingFontSearch = false;
    /**
     * Shared by performSearch and the pending-tab searches; it is null until the first search.
     */
    private String keyword;

    private MyTopIndicator indicator;
    private LinearLayout indicatorContainer;
    private ViewPager viewPager;
    private ImageView clearInputButton;
    private EditText searchInput;
    private TextView cancelButton;
    private ImageView clearHistoryButton;
    private AutoChangeLineLayout historyView;
    private AutoChangeLineLayout hotView;
    private ConstraintLayout historyContainer;
    private ConstraintLayout hotContainer;

    /**
     * Makes onResume show the keyboard on the first resume, whatever panel is visible.
     */
    private boolean firstResume = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires requestWindowFeature to be called before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        AppUtil.setTransparentStatusBar(ActivitySearch.this);
        setContentView(R.layout.activity_search);
        // The lists must be loaded before initViews, which hands them to the history and hot
        // views. Listeners can only be bound after initViews has found the views.
        setupSlidingPane();
        initViews();
        bindListeners();
        setHintMode(true);

        // On a non-empty result the names replace hotList, the hot panel is redrawn and re-shown,
        // and the raw items go to the font page. The font page uses them when a search finds
        // nothing. A failure or an empty result keeps the list from the intent.
        FontApiClient.getInstance().getHotNewFontList(true, null, null, new ResultCallback<JavaFontListHotNew>() {
            @Override
            public void onSuccess(JavaFontListHotNew result) {
                if (result != null) {
                    if (result.fontList != null) {
                        if (result.fontList.size() > 0) {
                            hotList.clear();
                            for (JavaFontListHotNew.JavaFontListHotNewItem fontItemInjava : result.fontList) {
                                hotList.add(fontItemInjava.fontName);
                            }
                            hotView.replaceData(hotList);
                            setHintMode(true);

                            if (fragments.size() > 0) {
                                // Index 0 holds the font page created in initViews, or the
                                // attached instance the adapter stored in its place.
                                Fragment page = fragments.get(0);
                                if (page instanceof SearchResultFragment) {
                                    SearchResultFragment p = (SearchResultFragment) page;
                                    p.addHotFonts(result.fontList);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(String error) {
            }
        });
    }

    /**
     * Reads hotList from the "hot_list_data" extra and rebuilds historyList from preferences. A
     * saved string "a b c " splits into a, b, c, and blank pieces are skipped.
     */
    private void setupSlidingPane() {
        Bundle b = getIntent().getExtras();
        if (b != null) {
            if (b.containsKey("hot_list_data")) {
                hotList = b.getStringArrayList("hot_list_data");
            }
        }
        Logger.logError("test", "hotListArray s=" + hotList.size());

        String historyData = PreferencesUtil.getString(ActivitySearch.this, historyKey, "");
        if (!"".equalsIgnoreCase(historyData)) {
            String saveData[] = historyData.split(" ");
            if (saveData.length > 0) {
                for (String subData : saveData) {
                    String formatted = subData.trim();
                    if (formatted.length() > 0) {
                        historyList.add(formatted);
                    }
                }
            }
        }
    }

    private void initViews() {
        searchInput = (EditText) findViewById(R.id.search_key_words_et);
        searchInput.setFocusable(true);
        searchInput.setFocusableInTouchMode(true);
        searchInput.requestFocus();
        searchInput.findFocus();

        cancelButton = (TextView) findViewById(R.id.search_cancel_tv);

        clearHistoryButton = (ImageView) findViewById(R.id.clear_history_iv);
        historyView = (AutoChangeLineLayout) findViewById(R.id.search_history_acl);
        historyView.setItemBackgroundIds(R.drawable.bg_search_content);
        float density = getResources().getDisplayMetrics().density;

        // Sizes are given in dp and scaled by density; at density 2.0, the 10, 15 and 7 dp values
        // become 20, 30 and 14 px.
        int horizontalSpacing = (int) (10 * density);
        int itemHorizontal = (int) (15 * density);
        int itemVertical = (int) (7 * density);

        historyView.setRowNum(2);
        historyView.setItemPadding(itemHorizontal, itemVertical, itemHorizontal, itemVertical);
        historyView.setSpacing(horizontalSpacing, horizontalSpacing);
        historyView.setTextSize(14.0F);
        historyView.setTextColor(getResources().getColor(R.color.gray_6B6B6B));

        historyView.setData(historyList);
        // A tap moves the entry to the front, so tapping c in [a, b, c] gives [c, a, b], and then
        // searches it. addToHistory is not called here, so the new order is saved only by a later
        // addition or by onDestroy.
        historyView.setOnItemClickListener(new AutoChangeLineLayout.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                String keyWords = historyList.get(position);
                historyList.remove(position);
                historyList.add(0, keyWords);
                historyView.replaceData(historyList);

                searchInput.setText(keyWords);
                searchInput.setSelection(searchInput.getText().length());
                searchInput.setCursorVisible(false);
                keyword = keyWords;
                searchIfNotEmpty();
            }
        });

        hotView = (AutoChangeLineLayout) findViewById(R.id.hot_data_acl);
        hotView.setItemBackgroundIds(R.drawable.bg_search_content);
        hotView.setRowNum(3);
        hotView.setItemPadding(itemHorizontal, itemVertical, itemHorizontal, itemVertical);
        hotView.setSpacing(horizontalSpacing, horizontalSpacing);
        hotView.setTextSize(14.0F);
        hotView.setTextColor(getResources().getColor(R.color.gray_6B6B6B));

        hotView.setData(hotList);
        // Hot taps go through addToHistory, so the history stores the name with spaces removed
        // while the search itself uses the name as shown.
        hotView.setOnItemClickListener(new AutoChangeLineLayout.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                EventReporter.reportEvent(ActivitySearch.this, null, 227);

                String keyWords = hotList.get(position);
                searchInput.setText(keyWords);
                searchInput.setSelection(searchInput.getText().length());
                searchInput.setCursorVisible(false);
                keyword = keyWords;
                addToHistory();
                searchIfNotEmpty();
            }
        });

        clearInputButton = (ImageView) findViewById(R.id.clear_content_iv);

        historyContainer = (ConstraintLayout) findViewById(R.id.cl_search_history);
        hotContainer = (ConstraintLayout) findViewById(R.id.cl_hot_data);
        indicatorContainer = (LinearLayout) findViewById(R.id.ll_search_indicator);
        indicator = (MyTopIndicator) findViewById(R.id.search_indicator);
        setTabTitle(0, "字体");
        setTabTitle(1, "用户");
        viewPager = (ViewPager) findViewById(R.id.search_viewpager);
        // Keeps both pages alive so a pending search on the other tab reaches a fragment whose
        // views exist. SearchResultFragment.search does nothing before its views are bound.
        viewPager.setOffscreenPageLimit(2);
        if (fragments.size() == 0) {
            Bundle args = new Bundle();
            SearchResultFragment resultFragment = new SearchResultFragment();
            resultFragment.setArguments(args);

            SearchUserFragment userFragment = new SearchUserFragment();
            fragments.add(resultFragment);
            fragments.add(userFragment);
        }
        SearchPagerAdapter fpa = new SearchPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(fpa);

        AppUtil.showKeyboardDelayed(searchInput, 800L);
    }

    private void bindListeners() {
        indicator.setOnMyTopIndicatorListener(this);
        viewPager.addOnPageChangeListener(pageChangeListener);

        searchInput.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        clearHistoryButton.setOnClickListener(this);
        clearInputButton.setOnClickListener(this);

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    Logger.logError("start search", "onEditorAction");
                    // Spaces are removed anywhere in the input, so " my font " becomes "myfont".
                    // An empty result returns false, leaving the action unconsumed.
                    String tmpKeyword = searchInput.getText().toString().trim().replace(" ", "");
                    if (!TextUtils.isEmpty(tmpKeyword)) {
                        keyword = tmpKeyword;
                        addToHistory();
                        performSearch();
                        return true;
                    } else {
                        return false;
                    }
                }
                return false;
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text colour and the clear button follow whether the input is empty.
                searchInput.setTextColor(s.toString().length() == 0 ? getResources().getColor(R.color.gray_a0a0a0) : getResources().getColor(R.color.black_222222));
                if (s.length() > 0) {
                    clearInputButton.setVisibility(View.VISIBLE);
                } else {
                    clearInputButton.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Removes all earlier copies of keyword (spaces removed), puts it first, keeps at most 20 entries and saves
     * them. For example, [a, b, c] with keyword b becomes [b, a, c]. keyword must be non-null, so
     * callers set it first.
     */
    private void addToHistory() {
        String entry = keyword.replace(" ", "");
        for (Iterator<String> it = historyList.iterator(); it.hasNext(); ) {
            String srcData = it.next();
            if (entry.equals(srcData)) {
                it.remove();
            }
        }
        historyList.add(0, entry);

        // Removes from the tail, so the oldest entries beyond the first 20 are dropped.
        while (historyList.size() > 20) {
            historyList.remove(20);
        }

        if (historyList.size() > 0) {
            // Joins entries with a trailing space, for example "b a c ", which is the format
            // setupSlidingPane splits.
            StringBuilder history = new StringBuilder();
            for (int i = 0; i < historyList.size(); i++) {
                history.append(historyList.get(i));
                history.append(" ");
            }
            PreferencesUtil.putString(ActivitySearch.this, historyKey, history.toString());
        }
        historyView.replaceData(historyList);
    }

    private void searchIfNotEmpty() {
        // Rejects a null or empty keyword; history taps and retry taps both pass through here.
        if (keyword == null || "".equalsIgnoreCase(keyword) || keyword.length() <= 0) {
            return;
        }
        performSearch();
    }

    /**
     * Marks the other tab as pending. For example, a search on the font tab sets
     * pendingFontSearch; a swipe to the user tab then runs the keyword there once, and swiping
     * back does not search again. A new search on either tab resets both flags.
     */
    private void performSearch() {
        AppUtil.hideSoftKeyboard(ActivitySearch.this);
        setHintMode(false);
        Fragment page = fragments.get(currentTab);
        if (page instanceof SearchResultFragment) {
            pendingTabSearch = false;
            pendingFontSearch = true;
            SearchResultFragment p = (SearchResultFragment) page;
            p.search(keyword);
        } else if (page instanceof SearchUserFragment) {
            pendingTabSearch = true;
            pendingFontSearch = false;
            SearchUserFragment p = (SearchUserFragment) page;
            p.search(keyword);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.fast_alpha_in, R.anim.bottom_slide_alpha_out);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_cancel_tv:
                onBackPressed();
                break;
            case R.id.search_key_words_et:
                Logger.logError("focus", "get focus");
                searchInput.setFocusable(true);
                searchInput.setFocusableInTouchMode(true);
                searchInput.setCursorVisible(true);
                searchInput.requestFocus();
                searchInput.findFocus();
                setHintMode(true);
                AppUtil.showKeyboard(searchInput);
                break;
            case R.id.clear_history_iv:
                EventReporter.reportEvent(ActivitySearch.this, null, 228);
                PreferencesUtil.putString(ActivitySearch.this, historyKey, "");
                historyList.clear();
                setHintMode(true);
                break;
            case R.id.clear_content_iv:
                clearInputButton.setVisibility(View.INVISIBLE);
                searchInput.setText("");
                break;
            case R.id.data_bad_iv:
            case R.id.no_net_iv:
                searchIfNotEmpty();
                break;
        }
    }

    public void setTabTitle(int index, String title) {
        if (indicator != null) {
            indicator.setTitle(index, title);
        }
    }

    @Override
    public void onTabSelected(int position) {
        switch (position) {
            default:
                viewPager.setCurrentItem(position, true);
                break;
        }
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int state, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            Logger.logError("qHp", "onPageSelected position = " + position);
            indicator.selectTab(ActivitySearch.this, position);

            // currentTab is set before the pending check so later performSearch calls target this
            // page. Each flag is cleared as it is used, so one keyword runs at most once on each
            // tab.
            currentTab = position;
            Fragment page = fragments.get(position);
            if (page instanceof SearchUserFragment) {
                if (pendingFontSearch) {
                    pendingFontSearch = false;
                    SearchUserFragment p = (SearchUserFragment) page;
                    p.search(keyword);
                }
            } else if (page instanceof SearchResultFragment) {
                if (pendingTabSearch) {
                    pendingTabSearch = false;
                    SearchResultFragment p = (SearchResultFragment) page;
                    p.search(keyword);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Serves pages from the shared fragments list.
     */
    private class SearchPagerAdapter extends FragmentStatePagerAdapter {
        SearchPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After the activity is recreated, the FragmentStatePagerAdapter may hand back a
            // restored fragment instead of calling getItem. Storing that fragment keeps
            // performSearch and onPageSelected working with the attached instance.
            Fragment f = (Fragment) super.instantiateItem(container, position);
            fragments.set(position, f);
            return f;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After the first resume, the keyboard is shown only while the history panel is visible,
        // which happens only in hint mode with saved entries.
        if (firstResume || historyContainer.getVisibility() == View.VISIBLE) {
            AppUtil.showKeyboard(searchInput);
            firstResume = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (historyList != null) {
            if (historyList.size() > 0) {

                StringBuilder history = new StringBuilder();
                for (int i = 0; i < historyList.size(); i++) {
                    history.append(historyList.get(i));
                    history.append(" ");
                }
                PreferencesUtil.putString(ActivitySearch.this, historyKey, history.toString());
            }
        }
    }

    /**
     * Hint mode hides the tabs and pager and shows the history and hot panels only when they have
     * entries; otherwise they are GONE and take no space. Result mode does the reverse and also
     * drops focus and the cursor from the input.
     */
    private void setHintMode(boolean isHint) {
        if (isHint) {
            indicatorContainer.setVisibility(View.INVISIBLE);
            viewPager.setVisibility(View.INVISIBLE);

            if (historyList.size() > 0) {
                historyContainer.setVisibility(View.VISIBLE);
            } else {
                historyContainer.setVisibility(View.GONE);
            }

            hotContainer.setVisibility(hotList.size() > 0 ? View.VISIBLE : View.GONE);
        } else {
            indicatorContainer.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.VISIBLE);
            historyContainer.setVisibility(View.GONE);
            hotContainer.setVisibility(View.GONE);

            searchInput.clearFocus();
            searchInput.setCursorVisible(false);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null) {
                if (getCurrentFocus().getWindowToken() != null) {
                    InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }

            }
        }
        return super.onTouchEvent(event);
    }
}
