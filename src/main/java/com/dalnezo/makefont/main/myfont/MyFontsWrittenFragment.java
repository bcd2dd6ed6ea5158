/*
 * Shows the user's finished fonts, choosing one of five screens: loading, no network, bad data,
 * nothing, or the list itself. loadFonts fetches the list through ProductManager, and the callback
 * picks the screen. showList creates the MyFontsWrittenAdapter on first use and later hands it
 * each new list. A broadcast with action "update_font_list" reloads without the loading screen;
 * the receiver is registered in onCreateView and unregistered in onDestroy. The hosting activity
 * must be an ActivityMainMyFonts, which also drives setAllOpen for managing mode.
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
import com.dalnezo.makefont.api.ProductManager;
import com.dalnezo.makefont.api.ResultCallback;
import com.dalnezo.makefont.commutil.NetworkUtil;
import com.dalnezo.makefont.commutil.ActivityStack;
import com.dalnezo.makefont.javaBean.MainMyFontsWrittenItem;

import java.util.List;

public class MyFontsWrittenFragment extends Fragment implements android.view.View.OnClickListener {
    private ListView listView;
    private RelativeLayout noNetLayout;
    private RelativeLayout dataBadLayout;
    private RelativeLayout nothingLayout;
    private ProgressBar progressBar;
    private View waitingView;
    private MyFontsWrittenAdapter adapter;
    private Context context;
    /**
     * Null until a load returns a list. The adapter is given this same list object, and
     * getFontCount reads its size.
     */
    private List<MainMyFontsWrittenItem> fonts;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        // Kept so showList can still reach the activity and build the adapter when getActivity
        // returns null.
        this.context = context;
        super.onAttach(context);
    }

    /**
     * Reloads without showing the loading screen, so the current view stays until the result
     * arrives.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action != null && action.equals("update_font_list")){
                loadFonts(false);
            }
        }
    };

    public void registerUpdateReceiver(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("update_font_list");

        FragmentActivity activity = getActivity();

        // Registration is skipped when the fragment has no activity yet. onDestroy unregisters
        // through the activity in the same way.
        if(activity != null){
            activity.registerReceiver(updateReceiver, intentFilter);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_main_my_fonts_written, container, false);
        listView = (ListView) layout.findViewById(R.id.listview);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        waitingView = layout.findViewById(R.id.layout_waitings);
        progressBar = (ProgressBar) layout.findViewById(R.id.progress_waitings);
        noNetLayout = (RelativeLayout) layout.findViewById(R.id.no_net_rl);
        ImageView noNetIv = (ImageView) layout.findViewById(R.id.no_net_iv);
        dataBadLayout = (RelativeLayout) layout.findViewById(R.id.data_bad_rl);
        ImageView dataBadIv = (ImageView) layout.findViewById(R.id.data_bad_iv);
        nothingLayout = (RelativeLayout) layout.findViewById(R.id.nothing_rl);

        dataBadIv.setOnClickListener(this);
        noNetIv.setOnClickListener(this);
        // The first load always shows the loading screen, and the retry taps do the same.
        loadFonts(true);
        registerUpdateReceiver();
        return layout;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.no_net_iv:
            case R.id.data_bad_iv:
                loadFonts(true);
                break;
            case R.id.nothing_rl:
                break;
            default:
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

    public void loadFonts(boolean showLoading) {
        if(showLoading) {
            showLoading();
        }
        if (NetworkUtil.isNetworkAvailable(MainApplication.getInstance())) {
            ProductManager mg = ProductManager.getInstance();
            mg.fetchMyFontsWritten(new ResultCallback<List<MainMyFontsWrittenItem>>() {
                @Override
                public void onSuccess(List<MainMyFontsWrittenItem> fonts) {
                    // Results that arrive after the activity left the ActivityStack, or while the
                    // fragment is detached, are dropped so no view is touched.
                    if (getActivity() == null || !ActivityStack.containsSameActivity(getActivity())) {
                        return;
                    }
                    // Null means bad data and an empty list means no fonts. Any non-null list is
                    // stored, so only on bad data fonts keeps the previous list.
                    if(fonts == null){
                        showDataBad();
                    }
                    else if(fonts.size()<=0) {
                        MyFontsWrittenFragment.this.fonts = fonts;
                        showNothing();
                    }
                    else {
                        MyFontsWrittenFragment.this.fonts = fonts;
                        showList();
                    }
                }

                @Override
                public void onFailure(String failMsg) {
                    if (getActivity() == null || !ActivityStack.containsSameActivity(getActivity())) {
                        return;
                    }
                    showNoNet();
                }

            });
        } else {
            // With no network, the loading screen is shown for 500 ms before the no-network
            // screen, which is posted on the list view. With showLoading true it is set twice, to
            // the same effect.
            showLoading();
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showNoNet();
                }
            }, 500);
        }
    }

    /**
     * Each show method sets every panel, so exactly one of list, no-network, bad-data, nothing or
     * waiting is visible. This one also makes the progress bar visible.
     */
    private void showLoading(){
        listView.setVisibility(View.GONE);
        noNetLayout.setVisibility(View.GONE);
        dataBadLayout.setVisibility(View.GONE);
        nothingLayout.setVisibility(View.GONE);
        waitingView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }
    private void showNoNet(){
        listView.setVisibility(View.GONE);
        noNetLayout.setVisibility(View.VISIBLE);
        dataBadLayout.setVisibility(View.GONE);
        nothingLayout.setVisibility(View.GONE);
        waitingView.setVisibility(View.GONE);

    }
    private void showDataBad(){
        listView.setVisibility(View.GONE);
        noNetLayout.setVisibility(View.GONE);
        dataBadLayout.setVisibility(View.VISIBLE);
        nothingLayout.setVisibility(View.GONE);
        waitingView.setVisibility(View.GONE);

    }
    private void showNothing(){
        listView.setVisibility(View.GONE);
        waitingView.setVisibility(View.GONE);
        noNetLayout.setVisibility(View.GONE);
        dataBadLayout.setVisibility(View.GONE);
        nothingLayout.setVisibility(View.VISIBLE);
    }

    private void showList() {
        listView.setVisibility(View.VISIBLE);
        noNetLayout.setVisibility(View.GONE);
        dataBadLayout.setVisibility(View.GONE);
        nothingLayout.setVisibility(View.GONE);
        waitingView.setVisibility(View.GONE);
        // Falls back to the stored context when detached; either must be an ActivityMainMyFonts,
        // which is told to show its admin control once fonts are listed.
        ActivityMainMyFonts activity = (ActivityMainMyFonts)getActivity();
        if(activity == null) activity = (ActivityMainMyFonts)context;
        activity.setAdminVisible(true);
        if(adapter == null) {
            adapter = new MyFontsWrittenAdapter(context, fonts);
            listView.setAdapter(adapter);
        } else {
            // In managing mode the new items are set without a redraw and then all opened, and
            // setAllOpen does the redraw. Outside managing mode, updateItems redraws with menus as
            // the items carry them.
            if(ActivityMainMyFonts.isManaging) {
                adapter.setItems(fonts);
                adapter.setAllOpen(true);
            } else {
                adapter.updateItems(fonts);
            }
        }

    }

    /**
     * Forwards the flag to the adapter. Before the first non-empty load there is no adapter, and
     * the call does nothing.
     */
    public void setAllOpen(boolean allOpen) {
        if(adapter != null) {
            if(allOpen) {
                adapter.setAllOpen(true);
            } else {
                adapter.setAllOpen(false);
            }
        }
    }

    /**
     * Returns 0 before any list was stored; an empty list that was stored also counts as 0.
     */
    public int getFontCount() {
        if(fonts != null) {
            return fonts.size();
        } else {
            return 0;
        }
    }

    @Override
    public void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, for example when no activity was present at registration. The catch only
        // prints it, so super.onDestroy still runs.
        try {
            if (updateReceiver != null) {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    activity.unregisterReceiver(updateReceiver);
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onDestroy();
    }
}
