/*
 * Builds a full-screen dialog that lists fonts in one of two modes: the own-font list through
 * MyFontsAdapter, or recommended fonts through RecommendFontsAdapter. The caller fills the Builder
 * with setMyFonts or setRecommendFonts, setCancelable and setListener, then calls build. build
 * inflates the layout, wires the header and the list, and returns the dialog without showing it.
 * The isMyFonts flag chooses both the adapter's data source and whether the recommend header is
 * visible.
 */
package com.dalnezo.makefont.main.event.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dalnezo.makefont.R;
import com.dalnezo.makefont.commbean.RecommendFontsList;
import com.dalnezo.makefont.javaBean.MainMyFontsWrittenList;
import com.dalnezo.makefont.main.event.MyFontsAdapter;
import com.dalnezo.makefont.main.event.RecommendFontsAdapter;

/**
 * Instances are created by Builder.build, which sets up the window and the content.
 */
public class CardFontsDialog extends Dialog {

    public CardFontsDialog(Context context, int themeResId) {
        super(context, themeResId);
        init();
    }

    private void init() {

    }

    /**
     * Fired by a tap on the right header area; the tap itself does not dismiss the dialog.
     */
    public interface ActionListener {
        void onAction();
    }

    public static class Builder {

        private Context context;
        private boolean cancelable;
        private MainMyFontsWrittenList myFontsList;
        private RecommendFontsList recommendFonts;
        private RelativeLayout headRightLayout;
        private String title;
        private ListView listView;
        private MyFontsAdapter myFontsAdapter;
        private RecommendFontsAdapter recommendAdapter;
        private ActionListener listener;
        private RelativeLayout recommendLayout;
        private boolean isMyFonts;


        public Builder(Context context) {
            this.context = context;
        }


        /**
         * The title and isMyFonts fields are shared with setRecommendFonts, so whichever of the
         * two setters runs last decides the mode and the title.
         */
        public Builder setMyFonts(MainMyFontsWrittenList list, String title, boolean isMyFonts) {
            this.myFontsList = list;
            this.title = title;
            this.isMyFonts = isMyFonts;
            return this;
        }

        public Builder setRecommendFonts(RecommendFontsList list, String title, boolean isMyFonts) {
            this.recommendFonts = list;
            this.title = title;
            this.isMyFonts = isMyFonts;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setListener(ActionListener listener) {
            this.listener = listener;
            return this;
        }

        public CardFontsDialog build() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final CardFontsDialog dialog = new CardFontsDialog(context, R.style.dialog_fullscreen);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setWindowAnimations(R.style.dialogWindowAnim);    //dialog进入退出动画
                window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);  //隐藏屏幕顶部通知栏
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;   //隐藏底部虚拟导航栏(有导航栏的情况下)，沉浸模式
                window.setAttributes(lp);
            }
            View layout = inflater.inflate(R.layout.alert_dlg_card_fonts, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            headRightLayout = (RelativeLayout) layout.findViewById(R.id.head_right_layout);

            // INVISIBLE keeps the area's space in the layout, and an invisible view receives no
            // taps, so a non-cancelable dialog cannot fire the listener from here.
            if (cancelable) {
                headRightLayout.setVisibility(View.VISIBLE);
            } else {
                headRightLayout.setVisibility(View.INVISIBLE);
            }

            // The listener is read from the builder at tap time, so calling setListener after
            // build still takes effect; with no listener set, the tap does nothing.
            headRightLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onAction();
                    }
                }
            });

            recommendLayout = (RelativeLayout) layout.findViewById(R.id.rl_card_recommend);
            // The recommend header shows only in recommend mode; GONE also removes the space it
            // would take.
            if (!isMyFonts) {
                recommendLayout.setVisibility(View.VISIBLE);
            } else {
                recommendLayout.setVisibility(View.GONE);
            }
            listView = (ListView) layout.findViewById(R.id.listview_card_fonts);
            // Needs the list for the chosen mode: true reads myFontsList.zikulist, so setMyFonts
            // must have supplied a list; false reads recommendFonts.data, which comes from
            // setRecommendFonts.
            if (isMyFonts) {
                myFontsAdapter = new MyFontsAdapter(context, myFontsList.zikulist, title);
                listView.setAdapter(myFontsAdapter);
            } else {
                recommendAdapter = new RecommendFontsAdapter(context, recommendFonts.data, title);
                listView.setAdapter(recommendAdapter);
            }


            dialog.setContentView(layout);
            dialog.setCancelable(cancelable);

            // With setCancelable(false) the default back handling does nothing, so this listener
            // dismisses the dialog on the back key instead. It fires for both the down and the up
            // event and returns false, so the event is not consumed.
            if (!cancelable) {
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            dialog.dismiss();
                        }
                        return false;
                    }
                });
            }
            return dialog;
        }

    }
}
