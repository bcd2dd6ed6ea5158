/*
 * Loads the list of fonts still being written from FontApiClient, converts each MainMakeFontItem
 * into a FontCreatingItem and shows it through MyFontsWritingAdapter. One of five panes is visible
 * at a time: loading, list, no network, bad data or empty. The fragment drives its host
 * ActivityMainMyFonts, showing or hiding the admin label and toggling the mask during requests and
 * the first-run swipe demo. A receiver registered in onCreateView reloads the list whenever an
 * "update_font_list" broadcast arrives, and onDestroy unregisters it.
 */
package com.dalnezo.makefont.main.myfont;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.FontApiClient;
import com.dalnezo.makefont.api.ResultCallback;
import com.dalnezo.makefont.commbean.FontCreatingItem;
import com.dalnezo.makefont.commutil.ActivityStack;
import com.dalnezo.makefont.commutil.NetworkUtil;
import com.dalnezo.makefont.commutil.PreferencesUtil;
import com.dalnezo.makefont.commview.swipeDelMenu.SwipeMenuLayout;
import com.dalnezo.makefont.createrttf.FontCreator;
import com.dalnezo.makefont.javaBean.MainMakeFontItem;
import com.dalnezo.makefont.javaBean.MainMakeFontList;

import java.util.ArrayList;

public class WritingFontsFragment extends Fragment implements View.OnClickListener {

    private View waitingLayout;
    private ProgressBar progressBar;

    private RelativeLayout noNetLayout;
    private RelativeLayout dataBadLayout;
    private RelativeLayout emptyLayout;
    private MyFontsWritingAdapter fontAdapter;
    private ListView listView;

    /**
     * Rebuilt in place on every successful load; the same list is passed to the adapter, and
     * getItemCount reports its size to the host.
     */
    private ArrayList<FontCreatingItem> fontItems = new ArrayList<>();

    /**
     * Opens the tapped font by its ziku_id; fontCreator is created in onAttach, which runs before
     * any row can be tapped.
     */
    private MyFontsWritingAdapter.OnFontSelectedListener itemActionListener = new MyFontsWritingAdapter.OnFontSelectedListener() {
        @Override
        public void onFontSelected(FontCreatingItem item) {
            fontCreator.openFont(item.getZiku_id());
        }
    };

    private FontCreator fontCreator;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        fontCreator = new FontCreator(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_my_fonts_writing, container, false);
        listView = (ListView) view.findViewById(R.id.listview);
        // Single choice mode keeps at most one row checked.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        waitingLayout = view.findViewById(R.id.layout_waitings);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_waitings);

        noNetLayout = (RelativeLayout) view.findViewById(R.id.no_net_rl);
        ImageView noNetImg = (ImageView) view.findViewById(R.id.no_net_iv);
        dataBadLayout = (RelativeLayout) view.findViewById(R.id.data_bad_rl);
        ImageView dataBadImg = (ImageView) view.findViewById(R.id.data_bad_iv);
        emptyLayout = (RelativeLayout) view.findViewById(R.id.nothing_rl);
        // Both retry images lead to onClick, which reloads with the loading pane shown.
        dataBadImg.setOnClickListener(this);
        noNetImg.setOnClickListener(this);

        // The first load starts as the view is built, and the receiver is registered afterwards so
        // later broadcasts trigger silent reloads.
        loadFonts(true);
        registerUpdateReceiver();
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.data_bad_iv:
            case R.id.no_net_iv:
                loadFonts(true);
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * showLoading only decides whether the loading pane appears while the request runs; the
     * offline branch always shows it, then switches to the no-network pane after 500 ms.
     */
    public void loadFonts(boolean showLoading) {

        if (showLoading)
            showLoading();
        if (NetworkUtil.isNetworkConnected(MainApplication.getInstance())) {
            // Masks the host screen until one of the callbacks clears it.
            setLoading(true);
            FontApiClient.getInstance().getMainMakeFontList(new ResultCallback<MainMakeFontList>() {
                @Override
                public void onSuccess(MainMakeFontList main) {
                    setLoading(false);
                    // Drops the result if the fragment has been detached or its activity is no
                    // longer on ActivityStack, so views of a finished screen are not touched.
                    if (getActivity() == null || !ActivityStack.containsSameActivity(getActivity()))
                        return;
                    // A null response or a null list counts as bad data; a non-null but empty list
                    // falls through to the empty pane instead.
                    if (main == null || main.getWritingList() == null) {
                        showDataBad();
                        return;
                    }

                    // Cleared before converting so a reload replaces the rows instead of appending
                    // duplicates.
                    fontItems.clear();
                    convertItems(main.getWritingList());
                    if (fontItems.size() > 0) {
                        showWritingList();
                    } else {
                        showEmpty();
                        ((ActivityMainMyFonts)getActivity()).setAdminVisible(false);
                    }
                }

                @Override
                public void onFailure(String message) {
                    setLoading(false);
                    if (getActivity() == null || !ActivityStack.containsSameActivity
                            (getActivity()))
                        return;
                    // Any failure, whatever its message, is shown as the no-network pane.
                    showNoNet();
                }
            });
        } else {
            // The short delay keeps the loading pane visible briefly before the no-network pane
            // replaces it.
            showLoading();
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showNoNet();
                }
            }, 500);
        }
    }

    //将MainMakeFontItem转换成需要的FontCreatingItem
    private void convertItems(ArrayList<MainMakeFontItem> items) {
        // A null or empty source list adds nothing, so fontItems stays empty and the caller shows
        // the empty pane.
        if (items != null && items.size() > 0) {
            for (MainMakeFontItem item : items) {
                FontCreatingItem newItem = item.convert();
                fontItems.add(newItem);
            }
        }
    }

    /**
     * Each show method sets the visibility of every pane it touches, so calling one fully replaces
     * the previous state.
     */
    private void showLoading() {
        listView.setVisibility(View.GONE);
        waitingLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        noNetLayout.setVisibility(View.GONE);
        dataBadLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
    }

    private void showList() {
        listView.setVisibility(View.VISIBLE);
        waitingLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        noNetLayout.setVisibility(View.GONE);
        dataBadLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
    }

    private void showNoNet() {
        listView.setVisibility(View.GONE);
        noNetLayout.setVisibility(View.VISIBLE);
        dataBadLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        waitingLayout.setVisibility(View.GONE);
    }

    private void showDataBad() {
        listView.setVisibility(View.GONE);
        noNetLayout.setVisibility(View.GONE);
        dataBadLayout.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
        waitingLayout.setVisibility(View.GONE);
    }

    //显示空，没有可以书写的字体
    public void showEmpty() {
        listView.setVisibility(View.GONE);
        waitingLayout.setVisibility(View.GONE);
        noNetLayout.setVisibility(View.GONE);
        dataBadLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
    }

    /**
     * showList runs before the activity check, so the list still becomes visible when the fragment
     * is detached; only the adapter work and the animation are skipped.
     */
    private void showWritingList() {
        showList();
        ActivityMainMyFonts activity = (ActivityMainMyFonts) getActivity();
        if (activity == null)
            return;
        activity.setAdminVisible(true);
        // The adapter is built once; later loads only hand it the new items. While manage mode is
        // on, setItems followed by setAllOpen(true) keeps every row open instead of using a plain
        // update.
        if (fontAdapter == null) {
            fontAdapter = new MyFontsWritingAdapter(getActivity(), fontItems, this);
            fontAdapter.setListener(itemActionListener);
            listView.setAdapter(fontAdapter);
        } else {
            if (ActivityMainMyFonts.isManaging) {
                fontAdapter.setItems(fontItems);
                fontAdapter.setAllOpen(true);
            } else
                fontAdapter.updateItems(fontItems);
        }
        playListAnimation();
    }

    /**
     * Runs once per install, guarded by a stored preference. After 600 ms it opens the first row's
     * swipe menu, closes it 1500 ms later, then clears the mask and stores the flag after another
     * 600 ms. That keeps the mask up for about 2.7 s in total.
     */
    private void playListAnimation() {
        boolean hasShowed = PreferencesUtil.getBoolean(getActivity(),
                "is_fonts_list_animation_showed", false);
        if (hasShowed)
            return;
        setLoading(true);
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                final View view = listView.getChildAt(0);
                // If no row or swipe layout exists yet, the mask is cleared but the flag is not
                // stored, so the demo is tried again on the next load.
                if (view == null) {
                    setLoading(false);
                    return;
                }
                final SwipeMenuLayout swipeMenuLayout = (SwipeMenuLayout) view.findViewById(R.id
                        .swipe_layout);
                if (swipeMenuLayout == null) {
                    setLoading(false);
                    return;
                }
                swipeMenuLayout.openMenu(600);
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (swipeMenuLayout.isMenuOpen())
                            swipeMenuLayout.closeMenu(600);
                        listView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setLoading(false);
                                PreferencesUtil.putBoolean(getActivity(),
                                        "is_fonts_list_animation_showed", true);
                            }
                        }, 600);
                    }
                }, 1500);
            }
        }, 600);

    }

    /**
     * Forwards to the host's mask; it does nothing once the fragment has no activity.
     */
    private void setLoading(boolean isLoading) {
        ActivityMainMyFonts activity = (ActivityMainMyFonts) getActivity();
        if (activity == null)
            return;
        if (isLoading)
            activity.showMask();
        else
            activity.hideMask();
    }

    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again although the filter lists only this one.
            if ("update_font_list".equals(intent.getAction())) {
                loadFonts(false);
            }
        }
    };

    @Override
    public void onDestroy() {
        // Android's unregisterReceiver throws IllegalArgumentException for a receiver that isn't
        // registered, for example when no activity was present at registration, so the call is
        // wrapped.
        try {
            if (updateReceiver != null) {
                FragmentActivity activity = getActivity();
                if (activity != null)
                    activity.unregisterReceiver(updateReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Lets the FontCreator created in onAttach refresh before the fragment is torn down.
        fontCreator.refresh();
        super.onDestroy();
    }

    /**
     * Returns false while no adapter exists, that is before a non-empty list has been shown; the
     * host keeps its label unchanged in that case.
     */
    public boolean setEditMode(boolean editable) {
        if (fontAdapter != null) {
            if (editable)
                fontAdapter.setAllOpen(true);
            else
                fontAdapter.setAllOpen(false);
            return true;
        }
        return false;
    }

    public int getItemCount() {
        return fontItems.size();
    }

    /**
     * Registers on the host activity, not on the fragment, so it must be unregistered through the
     * activity as well, which onDestroy does.
     */
    public void registerUpdateReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("update_font_list");
        FragmentActivity activity = getActivity();
        if (activity != null)
            activity.registerReceiver(updateReceiver, filter);
    }
}
