/*
 * Drives the page-navigation menu of the camera detail screen: a grid of page tiles, a
 * written-count label, an optional button for loading a local TTF file, and a box that jumps to a
 * page by number or by a single character. Almost all state is read from the hosting
 * ActivityCameraDetail, so the fragment must be attached to that activity. onCreateView finds the
 * views, picks the character count and calls loadData, which builds or refreshes the
 * CameraPageAdapter. Tile taps and searches push the chosen zero-based index back to the activity
 * and then call refreshPages(false). The activity calls refreshProgress later to resync the grid
 * and label.
 */
package com.dalnezo.makefont.createrttf.camera;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.commutil.AppUtil;
import com.dalnezo.makefont.commutil.EventReporter;
import com.dalnezo.makefont.commutil.PreferencesUtil;
import com.dalnezo.makefont.commutil.StringUtil;
import com.dalnezo.makefont.commview.ToastUtil;
import com.dalnezo.makefont.createrttf.camera.model.CameraPageItem;
import com.dalnezo.makefont.createrttf.database.FontCharDatabase;
import com.dalnezo.makefont.createrttf.database.TtfDatabase;

import java.util.ArrayList;

/**
 * @description 菜单界面
 */
public class CameraMenuFragment extends Fragment implements View.OnClickListener {

    private ImageView searchMarkImage;

    private TextView searchByPageView;

    private TextView searchByWordView;

    public ArrayList<CameraPageItem> pageItems;

    private EditText pageInput;

    private GridView pageGrid;

    private CameraPageAdapter pageAdapter;

    private TextView ttfInputNoteView;

    private TextView ttfInputView;

    private RadioButton menuContentRadio;

    /**
     * Font id copied from the activity in loadData; it keys the database lookups and the per-font
     * preference flag.
     */
    private int fontId;

    /**
     * Written-character count last read from the activity's hadWritten.
     */
    private int writtenProgress;

    /**
     * Character count taken from the activity's goalCount; refreshProgress uses it for the
     * database count and the label.
     */
    private int detailPage;

    /**
     * Count passed to the written-count query and to the word search; loadData overwrites it, and
     * only the values 100 and 6886 make loadData build the grid.
     */
    private int totalCharCount = 6886;
    /**
     * true-搜索页码， false-搜索汉字
     **/
    private boolean pageSearchMode;

    public void setPageItems(ArrayList<CameraPageItem> pageItems) {
        this.pageItems = pageItems;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View curView = inflater.inflate(R.layout.activity_camera_detail_menu_ttf, null);
        initViews(curView);
        // A TTF input session, or upSc equal to "1" ignoring case, loads with the fixed count
        // 6886; any other case loads with the activity's goalCount.
        if (((ActivityCameraDetail) getActivity()).inputTtf || (null != ((ActivityCameraDetail) getActivity()).upSc && ((ActivityCameraDetail) getActivity()).upSc.equalsIgnoreCase("1"))) {
            totalCharCount = 6886;
            loadData(totalCharCount);
        } else {
            detailPage = ((ActivityCameraDetail) getActivity()).goalCount;
            loadData(detailPage);
        }

        bindClickListeners();
        return curView;
    }

    private void initViews(View rootView) {
        menuContentRadio = (RadioButton) rootView.findViewById(R.id.menu_content_rb);
        ttfInputView = (TextView) rootView.findViewById(R.id.input_ttf_tv);
        ttfInputNoteView = (TextView) rootView.findViewById(R.id.input_ttf_tv_note);
        pageGrid = (GridView) rootView.findViewById(R.id.camera_detail_menu_content_gv);
        searchByPageView = (TextView) rootView.findViewById(R.id.tv_search_by_page);
        searchByWordView = (TextView) rootView.findViewById(R.id.tv_search_by_word);
        searchMarkImage = (ImageView) rootView.findViewById(R.id.search_mark_iv);
        pageInput = (EditText) rootView.findViewById(R.id.selected_page_num_et);
        pageInput.setSingleLine(true);
        pageInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        pageInput.clearFocus();

        enablePageSearchMode();

        pageGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // A tapped tile highlights itself and becomes the activity's current page; the grid
        // position is used as the zero-based page index unchanged.
        pageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (pageAdapter != null) {
                    pageAdapter.setSelectedPosition(position);
                }

                ((ActivityCameraDetail) getActivity()).setCurrentPageIndex(position);
                ((ActivityCameraDetail) getActivity()).refreshPages(false);
            }
        });
    }

    /**
     * 搜索页码
     */
    private void searchPageNumber() {
        // Page search: empty input shows a toast and stops; otherwise the text is parsed and
        // handed to goToPage with an empty page file path. The watcher keeps page-mode input to
        // three characters at most.
        String inputText = pageInput.getText().toString().trim();
        if ("".equalsIgnoreCase(inputText)) {
            ToastUtil.showIn(getActivity(), "搜索内容不能为空", ToastUtil.defaultDuration);
            return;
        }

        int searchNum = 1;
        if (!"".equalsIgnoreCase(inputText)) {
            searchNum = Integer.parseInt(inputText);
        }
        goToPage(searchNum, "");
    }

    /**
     * 搜索汉字
     */
    private void searchWord() {
        // Character search accepts exactly one character with no invalid characters. New fonts map
        // the character's index to a page through fixed segments; old fonts read the page number
        // straight from FontCharDatabase.
        String searchKey = pageInput.getText().toString().trim();
        int selectedIndex;
        if ("".equalsIgnoreCase(searchKey)) {
            ToastUtil.showIn(getActivity(), "搜索内容不能为空", ToastUtil.defaultDuration);
            return;
        }

        if (StringUtil.containsInvalidChar(searchKey)) {
            ToastUtil.showIn(getActivity(), "不支持输入Emoji表情符号", ToastUtil.defaultDuration);
            return;
        }

        if (searchKey.length() > 1) {
            ToastUtil.showIn(getActivity(), "每次只能检索1个汉字或字符", ToastUtil.defaultDuration);
            return;
        }

        if (((ActivityCameraDetail) getActivity()).isNewFont) {
            // findCharIndex returns -1 when the character is absent; any other result is used as a
            // 1-based position in the ordering.
            selectedIndex = TtfDatabase.getInstance().findCharIndex(UserInfo.getInstance().getUserId(), fontId, searchKey, "" + totalCharCount);
            if (selectedIndex == -1) { // 无此字符
                ToastUtil.showIn(getActivity(), "未找到“" + searchKey + "”", ToastUtil.defaultDuration);
            } else { // 跳转至相关页面
                // 按字符序号所在的分段换算页码，每页16字
                int pageIndex = selectedIndex <= 100 ? (selectedIndex - 1) / 16 : selectedIndex <= 300 ? 7 + (selectedIndex - 1 - 100) / 16 : selectedIndex <= 500 ? 7 + 13 + (selectedIndex - 1 - 300) / 16 : selectedIndex <= 898 ? 7 + 13 + 13 + (selectedIndex - 1 - 500) / 16 : selectedIndex <= 1851 ? 7 + 13 + 13 + 24 + (selectedIndex - 1 - 898) / 16 + 1 : 7 + 13 + 13 + 24 + 60 + (selectedIndex - 1 - 1851) / 16 + 1;
                // Worked example: index 150 falls in the second segment, giving 7 + (150 - 1 -
                // 100) / 16 = 7 + 3 = 10, so page 11 is requested. Index 1 gives 0, which is page
                // 1. Index 900 gives 7 + 13 + 13 + 24 + 0 + 1 = 58, which is page 59. goToPage
                // still checks the page count.
                goToPage(pageIndex + 1, searchKey);
            }
        } else { // 老字库
            int index = FontCharDatabase.getInstance().getPageNumOfChar(UserInfo.getInstance().getUserId(), fontId, searchKey);
            int totalPages = ((ActivityCameraDetail) getActivity()).getTotalPages();
            // The old-font result is 1-based; anything outside 1..getTotalPages() counts as not
            // found.
            if (index == -1 || index > totalPages || index < 1) {
                ToastUtil.showIn(getActivity(), "未找到“" + searchKey + "”", ToastUtil.defaultDuration);
            } else { // 跳转至相关页面
                // This mirrors goToPage without its range toasts, and it passes the searched
                // character as the page file path.
                pageAdapter.setSelectedPosition(index - 1);
                ((ActivityCameraDetail) getActivity()).setCurrentPageIndex(index - 1);
                ((ActivityCameraDetail) getActivity()).setPageFilePath(searchKey);
                ((ActivityCameraDetail) getActivity()).refreshPages(false);

                pageInput.setText("");
                ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * 跳转至指定页码
     *
     * @param pageNum
     */
    private void goToPage(int pageNum, String waterText) {
        // pageNum is 1-based. It must lie in 1..getTotalPages(); otherwise a toast explains the
        // problem and nothing changes.
        if (pageNum > ((ActivityCameraDetail) getActivity()).getTotalPages()) {
            ToastUtil.showIn(getActivity(), "搜索的页码太大", ToastUtil.defaultDuration);
            return;
        }

        if (pageNum < 1) {
            ToastUtil.showIn(getActivity(), "搜索的页码太小", ToastUtil.defaultDuration);
            return;
        }

        // The selection is applied in a fixed order: the grid highlight, the activity's current
        // index, the file path (empty for a number search), and only then refreshPages. The input
        // is then cleared and the keyboard hidden.
        int navigateIndex = pageNum - 1;
        pageAdapter.setSelectedPosition(navigateIndex);
        ((ActivityCameraDetail) getActivity()).setCurrentPageIndex(navigateIndex);
        ((ActivityCameraDetail) getActivity()).setPageFilePath(waterText);
        ((ActivityCameraDetail) getActivity()).refreshPages(false);

        pageInput.setText("");
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Reads font id, page list and TTF availability from the activity and sets the TTF controls
     * and the written-count label. For counts 100 and 6886 it also creates the adapter on the
     * first call and swaps its list on later calls. If the fragment is detached it only logs the
     * error.
     */
    public void loadData(int totalCharCount) {
        ActivityCameraDetail activity = (ActivityCameraDetail) getActivity();
        if (activity == null) {
            Logger.logError("MenuFragment", "MenuFragment initData error");
            return;
        }
        fontId = activity.fontId;
        this.totalCharCount = totalCharCount;
        pageItems = activity.currentPageList;
        boolean hadTtf = activity.haveTtf; // ttf本地加载情况

        //页面显示设置
        boolean firstSetTtfFile = PreferencesUtil.getBoolean(getActivity(), "camera_load_ttf_3_7_0" + fontId, true);    //第一次设置ttf文件

        if (hadTtf) {
            ttfInputView.setVisibility(View.VISIBLE);
            if (firstSetTtfFile) {
                ttfInputNoteView.setVisibility(View.VISIBLE);
            }
            ttfInputView.setEnabled(true);
        } else {
            // INVISIBLE rather than GONE keeps the button's space in the layout while it is
            // hidden.
            ttfInputView.setVisibility(View.INVISIBLE);
            ttfInputView.setEnabled(false);
        }

        writtenProgress = activity.hadWritten;
        int sqlIndex = TtfDatabase.getInstance().countWrittenChars("" + UserInfo.getInstance().getUserId(), "" + fontId, "" + totalCharCount);
        // When upSc is "1", or the activity's count differs from the database count, the label's
        // denominator is fixed at 6886; otherwise it is totalCharCount.
        if ((null != activity.upSc && activity.upSc.equalsIgnoreCase("1")) || writtenProgress != sqlIndex) {
            menuContentRadio.setText("书写进度：" + writtenProgress + "/6886字");
        } else {
            if (totalCharCount == 0 || 6886 == totalCharCount) {
                menuContentRadio.setText("书写进度：" + writtenProgress + "/" + totalCharCount + "字");
            } else {
                menuContentRadio.setText("书写进度：" + writtenProgress + "/" + totalCharCount + "字");
            }
        }

        // Any other count leaves pageAdapter untouched; on a first call that means it stays null.
        switch (totalCharCount) {
            case 100:
                if (pageAdapter == null) {
                    pageAdapter = new CameraPageAdapter(0, getActivity(), pageItems);
                    pageGrid.setAdapter(pageAdapter);
                } else {
                    pageAdapter.setPageItems(pageItems);
                    pageAdapter.notifyDataSetChanged();
                    // notifyDataSetChanged is needed because setPageItems only replaces the list
                    // reference.
                    pageGrid.invalidate();
                }
                break;

            case 6886:
                if (pageAdapter == null) {
                    pageAdapter = new CameraPageAdapter(0, getActivity(), pageItems);
                    pageGrid.setAdapter(pageAdapter);
                } else {
                    pageAdapter.setPageItems(pageItems);
                    pageAdapter.notifyDataSetChanged();
                    pageGrid.invalidate();
                }
                break;

            default:
                break;
        }

    }

    private void bindClickListeners() {
        ttfInputNoteView.setOnClickListener(this);
        ttfInputView.setOnClickListener(this);
        searchByPageView.setOnClickListener(this);
        searchByWordView.setOnClickListener(this);
        searchMarkImage.setOnClickListener(this);
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Called by the activity after the pages change. It re-reads goalCount, current page and page
     * list, moves the highlight and scroll position, and rebuilds the label. Any exception,
     * including a missing adapter or activity, is caught and printed.
     */
    public void refreshProgress() {
        try {
            detailPage = ((ActivityCameraDetail) getActivity()).goalCount;
            int refreshIndex = ((ActivityCameraDetail) getActivity()).getCurrentPage();
            pageItems = ((ActivityCameraDetail) getActivity()).currentPageList;
            pageAdapter.setPageItems(pageItems);
            pageAdapter.setSelectedPosition(refreshIndex);
            pageGrid.setSelection(refreshIndex);

            writtenProgress = ((ActivityCameraDetail) getActivity()).hadWritten;
            int sqlIndex = TtfDatabase.getInstance().countWrittenChars("" + UserInfo.getInstance().getUserId(), "" + fontId, "" + detailPage);
            // Same denominator rule as loadData, except the database count uses detailPage; the
            // label shows totalCharCount when detailPage is 0 or totalCharCount is 6886, and
            // detailPage otherwise.
            if ((null != ((ActivityCameraDetail) getActivity()).upSc && ((ActivityCameraDetail) getActivity()).upSc.equalsIgnoreCase("1")) || writtenProgress != sqlIndex) {
                menuContentRadio.setText("书写进度：" + writtenProgress + "/6886字");
            } else {
                if (detailPage == 0 || totalCharCount == 6886) {
                    menuContentRadio.setText("书写进度：" + writtenProgress + "/" + totalCharCount + "字");
                } else {
                    menuContentRadio.setText("书写进度：" + writtenProgress + "/" + detailPage + "字");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.input_ttf_tv:
                // Rapid repeat clicks are dropped so the local TTF load is not started twice.
                if (AppUtil.isRapidClick()) {
                    break;
                }
                ttfInputNoteView.setVisibility(View.GONE);
                // Clearing the per-font flag stops loadData showing the hint again for this font.
                PreferencesUtil.putBoolean(getActivity(), "camera_load_ttf_3_7_0" + fontId, false);
                ((ActivityCameraDetail) getActivity()).loadLocalTtf(false);
                EventReporter.reportEvent(getActivity(), null, 120);
                break;
            case R.id.input_ttf_tv_note:
                ttfInputNoteView.setVisibility(View.GONE);
                PreferencesUtil.putBoolean(getActivity(), "camera_load_ttf_3_7_0" + fontId, false);
                break;
            case R.id.tv_search_by_page:
                enablePageSearchMode();
                break;
            case R.id.tv_search_by_word:
                enableWordSearchMode();
                break;
            case R.id.search_mark_iv:
                // The search icon runs whichever search the current mode selects.
                if (pageSearchMode) {
                    searchPageNumber();
                } else {
                    searchWord();
                }
                break;
        }
    }

    /**
     * 启用页码搜索
     */
    private void enablePageSearchMode() {
        // The mode switch also clears the input and swaps the editor-action listener. The watcher
        // is removed before it is added so it is never registered twice, however often the mode is
        // chosen.
        pageSearchMode = true;
        searchByPageView.setTextColor(getResources().getColor(R.color.comm_red));
        searchByWordView.setTextColor(getResources().getColor(R.color.btn_unable));
        pageInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        pageInput.setHint("输入页码定位");
        pageInput.setText("");
        pageInput.setOnEditorActionListener(pageSearchListener);
        pageInput.removeTextChangedListener(pageNumWatcher);
        pageInput.addTextChangedListener(pageNumWatcher);
    }

    /**
     * 启用汉字搜索
     */
    private void enableWordSearchMode() {
        pageSearchMode = false;
        searchByPageView.setTextColor(getResources().getColor(R.color.btn_unable));
        searchByWordView.setTextColor(getResources().getColor(R.color.comm_red));
        pageInput.setInputType(InputType.TYPE_CLASS_TEXT);
        pageInput.setHint("输入字符定位");
        pageInput.setText("");
        pageInput.setOnEditorActionListener(wordSearchListener);
        // Only the watcher is removed here, so character mode has no three-character cap;
        // searchWord rejects more than one character itself.
        pageInput.removeTextChangedListener(pageNumWatcher);
    }


    /**
     * 页码搜索回车事件监听
     */
    TextView.OnEditorActionListener pageSearchListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // The search IME action and the enter key are handled. A bare IME action with a null
            // event searches at once.
            if (actionId != EditorInfo.IME_ACTION_SEARCH && (event == null || event.getKeyCode() != KeyEvent.KEYCODE_ENTER)) {
                return false;
            }
            // For a hardware key the down event is consumed and the search runs on the up event,
            // so one press searches once.
            if (event != null && event.getAction() != KeyEvent.ACTION_UP) {
                return true;
            }
            searchPageNumber();
            return true;
        }
    };
    /**
     * 汉字搜索回车事件监听
     */
    TextView.OnEditorActionListener wordSearchListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Same filtering as the page listener: other actions return false for default
            // handling, and key events search only on ACTION_UP.
            if (actionId != EditorInfo.IME_ACTION_SEARCH && (event == null || event.getKeyCode() != KeyEvent.KEYCODE_ENTER)) {
                return false;
            }
            if (event != null && event.getAction() != KeyEvent.ACTION_UP) {
                return true;
            }
            searchWord();
            return true;
        }
    };

    /**
     * 页码范围监听器
     */
    TextWatcher pageNumWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // setText re-enters this callback, but the text is then three characters long, so the
            // loop stops after one pass; setSelection(3) puts the cursor at the end.
            if (!"".equalsIgnoreCase(s.toString())) {
                if (s.toString().length() > 3) {
                    pageInput.setText(s.toString().substring(0, 3));
                    pageInput.setSelection(3);
                }
            }
        }
    };
}
