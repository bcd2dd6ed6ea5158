/*
 * Binds a list of font entries to rows that show a preview image and a download or price button,
 * and routes taps on that button. Each bind picks the button's look from whether the font must be
 * bought, whether it is paid for, and whether a current local copy exists. isFontDownloaded checks
 * the local font database, the file on disk and a stored per-font date, and it deletes stale
 * records or files while it checks. Taps on fonts still to buy or download go to
 * OnFontActionListener. Taps on a downloaded font open ProductEditActivity, after first offering
 * to resume an existing draft, and then broadcast a finish action. setFontList must run before the
 * list is shown, because getItemCount reads fontList directly.
 */
package com.dalnezo.makefont.personal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalnezo.makefont.AppConfig;
import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.ProductManager;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.commbean.FontDetailItem;
import com.dalnezo.makefont.commutil.AppUtil;
import com.dalnezo.makefont.commutil.EventReporter;
import com.dalnezo.makefont.commutil.FileUtil;
import com.dalnezo.makefont.commutil.ImageLoadUtils;
import com.dalnezo.makefont.commutil.NumberFormatUtil;
import com.dalnezo.makefont.commutil.PreferencesUtil;
import com.dalnezo.makefont.commutil.StoragePaths;
import com.dalnezo.makefont.commview.ConfirmDialog;
import com.dalnezo.makefont.createrttf.database.LocalFontDao;
import com.dalnezo.makefont.javaBean.MainMyFontsWrittenItem;
import com.dalnezo.makefont.javaBean.ProductionItem;
import com.dalnezo.makefont.product.ProductEditActivity;

import java.io.File;
import java.util.List;

public class DownloadFontAdapter extends RecyclerView.Adapter<DownloadFontAdapter
        .DownloadFontViewHolder> {

    /**
     * Rows are shown in list order, and each adapter position indexes straight into this list.
     */
    private List<ProductionItem.ProductionItemFontInfo> fontList;
    private OnFontActionListener clickListener;
    /**
     * Captured from the first parent in onCreateViewHolder and never replaced; binding and the
     * click handlers rely on it having been set there.
     */
    private Context context;
    /**
     * Half the screen density, passed to the image loader; for example, a density of 3.0 gives a
     * scale of 1.5.
     */
    private float imageScale;

    void setFontList(List<ProductionItem.ProductionItemFontInfo> fontList) {
        this.fontList = fontList;
    }

    void setClickListener(OnFontActionListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return fontList.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids change whenever rows are inserted or removed.
        return position;
    }

    @Override
    public DownloadFontAdapter.DownloadFontViewHolder onCreateViewHolder(ViewGroup parent, int
            viewType) {
        if (context == null) {
            context = parent.getContext();
        }
        View itemView = LayoutInflater.from(context).inflate(R.layout.download_font_item,
                parent,
                false);
        // Recomputed for every new holder, but the value is the same each time for one display.
        imageScale = context.getResources().getDisplayMetrics().density/2;
        return new DownloadFontViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(DownloadFontViewHolder holder, @SuppressLint("RecyclerView") int
            position) {
        final ProductionItem.ProductionItemFontInfo info = fontList.get(position);
        // A recycled row may come from a missing font, which hid these views.
        holder.picView.setVisibility(View.VISIBLE);
        holder.downloadLayout.setVisibility(View.VISIBLE);
        holder.notFoundText.setVisibility(View.GONE);

        // Built-in fonts show a bundled drawable instead of loading fontImage, and
        // isFontDownloaded always treats them as present.
        if (info.isBuildIn) {
            holder.picView.setImageDrawable(context.getResources().getDrawable(R.drawable
                    .lucency_bg_default_font));
        } else {
            // A null id or "-2" marks a font that can't be found. The row then shows only the
            // not-found text and returns before the button state and click listener are set.
            // Returning here also keeps a null id away from Integer.parseInt in isFontDownloaded.
            if (info.fontId == null || info.fontId.equalsIgnoreCase("-2")) {
                holder.picView.setVisibility(View.GONE);
                holder.downloadLayout.setVisibility(View.GONE);
                holder.notFoundText.setVisibility(View.VISIBLE);
                return;
            }
            ImageLoadUtils.displayScaledImage(context, holder.picView, info.fontImage, 0, imageScale, info.fontName);
        }

        // Button states: a font to buy that is not paid for shows its price; a paid or free font
        // that is already on disk gets the empty white style; any other font gets the red tip
        // style with no text.
        if (info.isBuyFont()) {
            if ("1".equals(info.isPay)) {
                if (isFontDownloaded(info)) {
                    showEmptyStatus(holder);
                } else {
                    showTipText(holder, "");
                }
            } else {
                // The price is turned into a string and formatted into the downlaod_price
                // resource.
                showTipText(holder, context.getString(R.string.downlaod_price, info.price + ""));
            }
        } else if (isFontDownloaded(info)) {
            showEmptyStatus(holder);
        } else {
            showTipText(holder, "");
        }

        // The listener is replaced on every bind, so a recycled row acts on the font currently
        // bound to it, captured as the final info.
        holder.downloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtil.isRapidClick()) {
                    return;
                }

                // The purchase check comes first, so an unpaid font goes to the listener with type
                // 2 without touching the disk. Otherwise isFontDownloaded runs again at tap time,
                // so its record and file deletions can also happen here.
                if (info.isBuyFont() && !"1".equals(info.isPay)) {
                    clickListener.onItemAction(info, 2);
                } else if (isFontDownloaded(info)) {
                    //分享字体  创建作品
                    EventReporter.reportEvent(context, null, 161);

                    //如果草稿未发布，询问是否继续编辑
                    com.dalnezo.makefont.commbean.Product draft = ProductManager.getInstance().loadDraft();

                    // A saved draft makes the user choose between resuming it and starting a new
                    // piece with this font; with no draft, editing starts directly.
                    if (null != draft) {
                        new ConfirmDialog.ConfirmDialogBuilder(context)
                                .setTitleRes(R.string.tip_dlg_title)
                                .setMessage("你上次编辑的内容\n未发布，是否继续编辑？", Gravity
                                        .CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL)
                                .setPositiveButton("",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick
                                                    (DialogInterface
                                                                                  dialog, int
                                                                                  which) {
                                                // Resuming starts the editor with no font extra, so
                                                // the editor works from the draft's own font.
                                                dialog.dismiss();
                                                //以草稿上的字体为准
                                                //编辑草稿
                                                Intent intent = new Intent(context,
                                                        ProductEditActivity.class);
                                                // The editor is started before the finish broadcast,
                                                // so the new screen is launched before the current
                                                // page is asked to close.
                                                context.startActivity
                                                        (intent);
                                                //结束当前页面
                                                context.sendBroadcast(new Intent
                                                        ("broadcast_action_finish"));
                                            }
                                        })
                                .setNegativeButtonRed("",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick
                                                    (DialogInterface
                                                                                  dialog, int
                                                                                  which) {
                                                // Starting over first deletes the whole draft
                                                // folder, made from productDir + userId + "/draft/",
                                                // so the old draft can't be loaded later.
                                                dialog.dismiss();
                                                //新建草稿，先删除原草稿
                                                String draftDir = AppConfig.productDir +
                                                        UserInfo.getInstance().getUserId() +
                                                        File.separator +
                                                        "draft" +
                                                        File.separator;
                                                FileUtil.deleteDirectory(new File
                                                        (draftDir));

                                                // The editor receives the font as a
                                                // MainMyFontsWrittenItem in the "font" extra,
                                                // carrying only the id and the name.
                                                MainMyFontsWrittenItem fontItem = new MainMyFontsWrittenItem();
                                                fontItem.setZiku_id(info.fontId);
                                                fontItem.setZiku_name(info.fontName);
                                                //编辑草稿
                                                Intent intent = new Intent(context,
                                                        ProductEditActivity.class).putExtra
                                                        ("font", fontItem);
                                                context.startActivity
                                                        (intent);
                                                //结束当前页面
                                                context.sendBroadcast(new Intent
                                                        ("broadcast_action_finish"));

                                            }
                                        }, true)
                                .setCancelable(true)
                                .build().show();

                    } else {
                        // This path matches the start-over path, except that there is no draft
                        // folder to delete.
                        MainMyFontsWrittenItem fontItem = new MainMyFontsWrittenItem();
                        fontItem.setZiku_id(info.fontId);
                        fontItem.setZiku_name(info.fontName);
                        //编辑作品
                        context.startActivity(
                                new Intent(context,
                                ProductEditActivity.class).putExtra("font",
                                fontItem));
                        //结束当前页面
                        context.sendBroadcast(new Intent("broadcast_action_finish"));
                    }
                } else {
                    // The font is free or already paid for but has no current local copy, so it is
                    // passed to the listener as a download, type 1.
                    clickListener.onItemAction(info, 1);
                }
            }
        });
    }

    /**
     * Resets the progress bar to 0 and shows the given text in red on the first button background.
     */
    private void showTipText(DownloadFontViewHolder holder, String text) {
        holder.progressBar.setProgress(0);
        holder.downloadText.setBackgroundDrawable(context.getResources().getDrawable(R.drawable
                .bg_download_font_one));
        holder.downloadText.setText(text);
        holder.downloadText.setTextColor(context.getResources().getColor(R.color.comm_red));
    }

    /**
     * Resets progress and shows no text, in white on the second background, to mark a font that is
     * ready to use.
     */
    private void showEmptyStatus(DownloadFontViewHolder holder) {
        holder.progressBar.setProgress(0);
        holder.downloadText.setBackgroundDrawable(context.getResources().getDrawable(R.drawable
                .bg_download_font_two));
        holder.downloadText.setText("");
        holder.downloadText.setTextColor(context.getResources().getColor(R.color.white));
    }

    /**
     * Returns true for built-in fonts, or for fonts that have a database record, a file at the
     * download dir plus fontName, and a server date no newer than the stored one. fontId must be
     * numeric: parseInt runs outside the try, so a non-numeric id throws NumberFormatException to
     * the caller.
     */
    private boolean isFontDownloaded(ProductionItem.ProductionItemFontInfo fontInfo) {
        if (fontInfo.isBuildIn) {
            return true;
        }

        FontDetailItem fontBuy = new FontDetailItem();
        fontBuy.setZiku_id(Integer.parseInt(fontInfo.fontId));
        String fileDest = StoragePaths.getDownloadTtfDir() + fontInfo.fontName + "";
        FontDetailItem localFont = LocalFontDao.getInstance().getFont(UserInfo.getInstance().getUserId() + "", fontBuy.getZiku_id() + "");
        if (null != localFont) {
            Logger.logError("", "updateFontFileStatus 数据库已记录 localFont:" + localFont.toString());
            //再检查本地文件是否存在
            try {
                if (new File(fileDest).exists()) {
                    //判断最新升级日期
                    long dateLast = PreferencesUtil.getLong(context, fontInfo.fontId + "_date", 0L);

                    // The stored "<fontId>_date" value defaults to 0. With a stored 1000 and a
                    // server date of 1200, the record and file are deleted and the method returns
                    // false. With 1200 and 1200 it returns true. With nothing stored, the font is
                    // always treated as outdated.
                    if (NumberFormatUtil.parseLong(fontInfo.date) > dateLast || dateLast == 0) {
                        Logger.logError("", "updateFontFileStatus 数据库已记录 但服务器已更新文件，执行删除记录,fontInfo.getDate():" + NumberFormatUtil.parseLong(fontInfo.date)
                                + ",dateLast:" + dateLast);

                        LocalFontDao.getInstance().deleteFont(UserInfo.getInstance().getUserId() + "", localFont);

                        // 删除本地文件
                        File fontFile = new File(fileDest);
                        if (fontFile.exists()) {
                            if (!fontFile.delete()) {
                                Logger.logError("", "updateFontFileStatus delete error");
                            }
                        }

                        return false;
                    } else {
                        return true;
                    }

                } else {
                    Logger.logError("", "updateFontFileStatus 数据库已记录 但文件不存在，执行删除记录,fileDest:" + fileDest);

                    // The file is missing, so the record is removed and control falls through to
                    // return false.
                    LocalFontDao.getInstance().deleteFont(UserInfo.getInstance().getUserId() + "", localFont);
                }
            } catch (Exception e) {
                // An exception in the record-and-file checks is only printed, and the method then
                // returns false.
                e.printStackTrace();
            }
        } else {
            Logger.logError("", fileDest + "");

            // A file with no database record is deleted, so a later check can't count it as
            // downloaded.
            File fontFile = new File(fileDest);
            if (fontFile.exists()) {
                if (!fontFile.delete()) {
                    Logger.logError("", "updateFontFileStatus delete error");
                }
            }
        }

        return false;
    }

    /**
     * Looks up the five row views once per inflated row; bind calls reuse them.
     */
    class DownloadFontViewHolder extends RecyclerView.ViewHolder {
        private ImageView picView;
        private FrameLayout downloadLayout;
        private ProgressBar progressBar;
        private TextView downloadText;
        private TextView notFoundText;

        DownloadFontViewHolder(View itemView) {
            super(itemView);
            picView = (ImageView) itemView.findViewById(R.id.iv_font_pic);
            downloadLayout = (FrameLayout) itemView.findViewById(R.id.fl_download);
            progressBar = (ProgressBar) itemView.findViewById(R.id.download_font_progress);
            downloadText = (TextView) itemView.findViewById(R.id.iv_download);
            notFoundText = (TextView) itemView.findViewById(R.id.tv_font_not_found);
        }
    }

    /**
     * type: 1 下载，2 购买
     */
    public interface OnFontActionListener {
        /**
         * Called from the row button with the entry bound at tap time.
         */
        void onItemAction(ProductionItem.ProductionItemFontInfo itemData, int type);
    }
}
