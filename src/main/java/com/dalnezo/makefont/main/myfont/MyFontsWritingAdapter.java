/*
 * Binds a list of in-progress fonts to swipeable rows, each with a name, a type label, a delete
 * action, an edit action and a tappable content area. Whether a row's menu is open is stored on
 * each FontCreatingItem. setAllOpen and the click handlers change those item flags and then call
 * notifyDataSetChanged, and getView rebuilds each row's swipe state from the flags. Deleting asks
 * for confirmation and calls FontApi; on success it removes the local font folder on a worker
 * thread and drops the item from the list on the UI thread. The context is cast to Activity and
 * ActivityMainMyFonts, so the adapter needs that activity as its context.
 */
package com.dalnezo.makefont.main.myfont;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.AppConfig;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.main.api.FontApi;
import com.dalnezo.makefont.main.api.FontApiCallback;
import com.dalnezo.makefont.commbean.CommRequestResponse;
import com.dalnezo.makefont.commbean.FontCreatingItem;
import com.dalnezo.makefont.commutil.AppUtil;
import com.dalnezo.makefont.commutil.NetworkUtil;
import com.dalnezo.makefont.commutil.FileUtil;
import com.dalnezo.makefont.commutil.EventReporter;
import com.dalnezo.makefont.commview.ProgressDialog2;
import com.dalnezo.makefont.commview.ConfirmDialog;
import com.dalnezo.makefont.commview.ToastUtil;
import com.dalnezo.makefont.commview.swipeDelMenu.SwipeMenuLayout;
import com.dalnezo.makefont.createrttf.ActivityEditFontInfo;
import com.dalnezo.makefont.ThreadManager;

import java.io.File;
import java.util.List;

public class MyFontsWritingAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<FontCreatingItem> items;
    /**
     * True while every row is held open, as set by setAllOpen. In that mode the delete, cancel and
     * edit handlers leave the row menus open instead of closing them.
     */
    private boolean allOpen = false;
    /**
     * Receives taps on a row's content area. It may be null, in which case a tap only reports the
     * event.
     */
    private OnFontSelectedListener listener;
    private WritingFontsFragment host;

    /**
     * Called for a tap on a row's content area, but only when no menu is open and managing mode is
     * off.
     */
    public interface OnFontSelectedListener {
        void onFontSelected(FontCreatingItem item);
    }

    public MyFontsWritingAdapter(Context context, List<FontCreatingItem> items, WritingFontsFragment host) {
        super();
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(this.context);
        this.host = host;
    }


    public void setListener(OnFontSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the list without redrawing, so the caller must trigger notifyDataSetChanged
     * afterwards, for example through setAllOpen.
     */
    public void setItems(List<FontCreatingItem> items) {
        this.items = items;
    }

    /**
     * Replaces the list and redraws at once. A null list shows zero rows through getCount.
     */
    public void updateItems(List<FontCreatingItem> items) {
        this.items = items;

        notifyDataSetChanged();
    }

    /**
     * Writes the flag into every item rather than only remembering it, because getView reads the
     * open state from each item. With true, every row is bound with its menu expanded and swipe
     * disabled.
     */
    public void setAllOpen(boolean allOpen) {
        this.allOpen = allOpen;
        if (this.items != null && this.items.size() > 0) {
            for (int i = 0; i < this.items.size(); i++) {
                this.items.get(i).setOpen(allOpen);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (items == null) {
            return 0;
        } else {
            return items.size();
        }
    }

    /**
     * Returns the position itself as an Integer, not the FontCreatingItem, so callers needing the
     * item must index the list.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Logger.logError("", "position="+position);

        ViewHolder viewHolder = null;
        // Read before the recycled view is checked, so getView assumes the list is non-null and
        // the position is below its size.
        final FontCreatingItem item = items.get(position);

        // A row is inflated only when the list hands over no recycled view. The holder stored as
        // the tag saves the view lookups on later binds.
        if (convertView == null) {
            Logger.logDebug("","why viewHolder is null ?, position="+position);
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_my_fonts_writing, null);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.text_item_fontname);
            viewHolder.typeView = (TextView) convertView.findViewById(R.id.text_item_type_level);
            viewHolder.swipeLayout = (SwipeMenuLayout) convertView.findViewById(R.id.swipe_layout);
            viewHolder.editInfoLayout = (RelativeLayout) convertView.findViewById(R.id.edit_font_info_derl);
            viewHolder.editLayout = (RelativeLayout) convertView.findViewById(R.id.edit_font_info_edrl);
            viewHolder.deleteImage = (ImageView) convertView.findViewById(R.id.img_del);
            viewHolder.contentLayout = (LinearLayout) convertView.findViewById(R.id.content);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Logger.logError("qhp","position = " + position + "   item.isOpen = " + item.isOpen());
        viewHolder.swipeLayout.setSwipeMode(false);

        // Open rows are expanded with swipe turned off so they cannot be dragged shut. Closed rows
        // get swipe back and are collapsed if the recycled view was left expanded by the row it
        // showed before.
        if (item.isOpen() == true) {
            viewHolder.swipeLayout.setSwipeEnable(false);
            viewHolder.swipeLayout.expandMenu();

            viewHolder.deleteImage.setVisibility(View.VISIBLE);
        } else {
            viewHolder.swipeLayout.setSwipeEnable(true);
            if (viewHolder.swipeLayout.isExpanded()) {

                viewHolder.swipeLayout.collapse();
            }
        }

        // An is_delete of exactly "0" marks a deletable font and gets the normal delete icon. Null
        // or any other value gets the not-deletable icon, matching the check in the delete
        // handler.
        if (item.getIs_delete() == null || !item.getIs_delete().equals("0")) {
            viewHolder.deleteImage.setImageResource(R.drawable.icon_my_font_delete_not);
        } else {
            viewHolder.deleteImage.setImageResource(R.drawable.icon_my_fonts_delete);
        }

        viewHolder.nameView.setText(item.getZiku_name());
        // Method 0 gets the first type label; any other method value gets the second.
        viewHolder.typeView.setText(item.getMethod() == 0 ? "屏写" : "纸写");

        // Final copy so the dialog callbacks below can reach this row's swipe layout.
        final ViewHolder viewHolderCopy = viewHolder;

        viewHolder.editInfoLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only fonts with is_delete "0" reach the confirmation dialog, which is not
                // cancelable and can only be left through its two buttons. Other fonts just get a
                // toast, and no request is sent.
                if ("0".equals(item.getIs_delete())) {
                    new ConfirmDialog.ConfirmDialogBuilder(context).setTitleRes(R.string.tip_dlg_title)
                            .setMessage("您确定要删除当前字体？一旦删除，字体不可找回", Gravity.LEFT).setPositiveButton("删除", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The network check runs after the dialog is dismissed, so an offline
                            // confirm closes the dialog and only shows a toast.
                            if (!NetworkUtil.isNetworkAvailable(MainApplication.getInstance())) {
                                ToastUtil.showResIn(context, R.string.network_bad, ToastUtil.longDuration);
                                return;
                            }
                            // Shown before the request and dismissed first thing in the UI-thread
                            // runnable, whatever the outcome.
                            showProgressDialog(context, "", true, false);
                            FontApi.getInstance().deleteFontMaking(UserInfo.getInstance().getUserId(), item.getZiku_id(), new FontApiCallback() {
                                @Override
                                public void onCommResult(final boolean success, final CommRequestResponse response) {
                                    super.onCommResult(success, response);
                                    try {
                                        ((Activity) context).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    dismissProgressDialog();
                                                    // Success needs a true flag, a response and result
                                                    // "0". On a failure that has a response, results "2"
                                                    // and "3" each get their own toast and any other
                                                    // code shows nothing. With no response or a false
                                                    // flag, the generic failure toast is shown.
                                                    if (!success || response == null || !response.result.equals("0")) { // failed
                                                        if (success && response != null) {
                                                            if (response.result.equals("2")) {
                                                                ToastUtil.showIn(context,"字体生成中，无法删除",ToastUtil.longDuration);
                                                            }
                                                            else if (response.result.equals("3")) {
                                                                ToastUtil.showIn(context,"该字体已生成，无法删除",ToastUtil.longDuration);
                                                            }
                                                        }
                                                        else
                                                            ToastUtil.showIn(context, "删除失败", ToastUtil.longDuration);
                                                        return;
                                                    }
                                                    ToastUtil.showIn(context, "删除成功", ToastUtil.longDuration);
                                                    ThreadManager.getInstance();
                                                    // Folder removal runs on a worker thread so file
                                                    // deletion stays off the UI thread. The path joins
                                                    // the external storage root, the user's font
                                                    // directory and the font id, so id 123 gives
                                                    // root/fontdir/123; the folder is deleted only if it
                                                    // exists.
                                                    ThreadManager.executeWork(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            String pathname = Environment.getExternalStorageDirectory().toString() + "/"
                                                                    + UserInfo.getInstance().getFontDirectory()
                                                                    + "/" + item.getZiku_id();
                                                            File f = new File(pathname);
                                                            if (f.exists()) {
                                                                FileUtil.deleteFile(f, true);
                                                            }
                                                        }
                                                    });
                                                    // In all-open mode the menu stays open so the row
                                                    // keeps its managing state.
                                                    if (allOpen == false) {
                                                        viewHolderCopy.swipeLayout.closeMenu();
                                                    }
                                                    // The item bound to this row is removed by
                                                    // identity.
                                                    if (items != null && items.size() > 0) {
                                                        items.remove(item);

                                                        // When the last font is removed, the activity is
                                                        // asked to set up its sliding pane again.
                                                        if (items.size() == 0) {
                                                            ((ActivityMainMyFonts) context).setupSlidingPane();
                                                        }

                                                        notifyDataSetChanged();
                                                        AppConfig.isReady = true;

                                                        return;
                                                    }
                                                }
                                                catch (Exception ex) {
                                                    ex.printStackTrace();
                                                }
                                            }
                                        });
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            });
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            // Cancelling closes this row's menu unless every menu is meant to stay
                            // open.
                            if (allOpen == false) {
                                viewHolderCopy.swipeLayout.closeMenu();
                            }
                            dialog.dismiss();

                        }
                    }).setCancelable(false).build().show();
                } else {
                    ToastUtil.showIn(context, "已生成或生成中字体不可删除", ToastUtil.longDuration);
                }
            }
        });

        viewHolder.contentLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Taps are ignored while any swipe menu is open, while the activity is in managing
                // mode, or when AppUtil reports a rapid repeat.
                if (SwipeMenuLayout.hasOpenMenu() || ActivityMainMyFonts.isManaging) {
                    return;
                }

                if (AppUtil.isRapidClick()) {
                    return;
                }

                // A tap while some item is flagged open only clears every flag and redraws. The
                // font is selected only on a tap when nothing is open.
                boolean hasOpen = false;

                if (items != null && items.size() > 0) {
                    for (int i = 0; i < items.size(); i++) {
                        if (items.get(i).isOpen() == true) {
                            hasOpen = true;
                            items.get(i).setOpen(false);
                        }
                    }
                }

                if (hasOpen == true) {
                    notifyDataSetChanged();
                    return;
                }

                // The bounds check guards against a list that shrank after this row was bound. The
                // event is reported even when no listener is set.
                if (items != null && items.size() > 0 && position < items.size() && listener != null) {
                    listener.onFontSelected(item);
                }
                EventReporter.reportEvent(context, null, 1);
            }
        });

        viewHolder.editLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Looks the item up by position at click time rather than using the one bound
                // above, so it reads whatever sits at that index when tapped.
                FontCreatingItem item = items.get(position);
                // Outside all-open mode every menu is closed before leaving for the edit screen;
                // in all-open mode they stay open.
                if (!allOpen) {
                    if (items != null && items.size() > 0) {
                        for (int i = 0; i < items.size(); i++) {
                            items.get(i).setOpen(false);
                        }
                    }
                    MyFontsWritingAdapter.this.notifyDataSetChanged();
                }
                Intent intent = new Intent(context, ActivityEditFontInfo.class);
                intent.putExtra("fontName", item.getZiku_name());
                intent.putExtra("fontBgNum", item.getBg_num());
                intent.putExtra("fontDesc", item.getDesc());
                intent.putExtra("fontID", item.getZiku_id());
                // hasTTF is "0" when ttf_level is null, "0" or empty, and "1" for any other value.
                if (item.getTtf_level() == null || "0".equals(item.getTtf_level())|| "".equals(item.getTtf_level())) {
                    intent.putExtra("hasTTF", "0");
                } else {
                    intent.putExtra("hasTTF", "1");
                }
                ((ActivityMainMyFonts) MyFontsWritingAdapter.this.context).startActivityForResult(intent, 10000);
                EventReporter.reportEvent(context, null, 110);
            }
        });

        return convertView;
    }

    protected static class ViewHolder {
        TextView nameView;
        TextView typeView;
        SwipeMenuLayout swipeLayout;
        RelativeLayout editInfoLayout;
        RelativeLayout editLayout;
        ImageView deleteImage;
        LinearLayout contentLayout;
    }

    private ProgressDialog2 pd;

    /**
     * The dialog is built once and reused, so a later call while it exists only shows it again if
     * hidden and ignores the new text and flags. Show and dismiss lock the same interned string
     * literal, so they cannot interleave.
     */
    private void showProgressDialog(final Context context, String s, final boolean force, final boolean continueAble) {
        try {
            synchronized ("synchronized") {

                if (pd == null) {
                    pd = new ProgressDialog2(context, s, force, continueAble, null, null);
                    pd.setCancelable(true);
                    pd.show();
                } else if (!pd.isShowing()) {
                    pd.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Nulls pd after dismissing, so the next showProgressDialog builds a fresh dialog with the
     * context passed then.
     */
    private void dismissProgressDialog() {
        try {
            synchronized ("synchronized") {
                if (pd != null) {
                    pd.dismiss();
                }
                pd = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
