/*
 * Lists recommended fonts as cards with an optional author line and lets the user pick one. It
 * follows the same select, download, unzip and apply flow as MyFontsAdapter, with extra completion
 * checks. A tap on a card whose .ttf already exists applies it directly. Otherwise FontApiClient
 * supplies the TTF URL, and a worker thread downloads the zip, checks the byte count, unpacks it
 * and confirms the .ttf exists before applying it on the UI thread. Any failure shows the
 * network-error toast, and the finally block releases the connection and streams.
 */
package com.dalnezo.makefont.main.event;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.FontApiClient;
import com.dalnezo.makefont.api.ResultCallback;
import com.dalnezo.makefont.commbean.RecommendFontsItem;
import com.dalnezo.makefont.commutil.AppUtil;
import com.dalnezo.makefont.commutil.ImageLoaderManager;
import com.dalnezo.makefont.commutil.NetworkUtil;
import com.dalnezo.makefont.commutil.StoragePaths;
import com.dalnezo.makefont.commutil.ZipUtil;
import com.dalnezo.makefont.commview.PdfProgressDialogHelper;
import com.dalnezo.makefont.commview.ToastUtil;
import com.dalnezo.makefont.javaBean.FontItem;
import com.dalnezo.makefont.product.FontImportActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import net.lingala.zip4j.exception.ZipException;

public class RecommendFontsAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private String selectedFontId;
	private List<RecommendFontsItem> fonts;
	
	/**
	 * Download percent written by the worker thread. It also gates unzipping, which runs only once
	 * the value exceeds 99.
	 */
	private int downloadProgress;
	public RecommendFontsAdapter(Context context, List<RecommendFontsItem> fonts, String selectedFontId){
		this.context = context;
		this.fonts = fonts;
		this.selectedFontId = selectedFontId;
		inflater = LayoutInflater.from(this.context);
	}
	
	@Override
	public int getCount() {
		if (fonts == null) {
			return 0;
		} else {
			return fonts.size();
		}

	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the item.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Logger.logError("", "position=" + position);
		ViewHolder viewHolder = null;
		// A recycled view with a null tag leaves viewHolder null, so the block below inflates a
		// fresh row.
		if (convertView != null) {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		if (viewHolder == null) {
			Logger.logDebug("", "why viewHolder is null ?, position=" + position);
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_card_recommend_fonts, null);
			viewHolder.cardLayout = (RelativeLayout) convertView.findViewById(R.id.card_fonts_layout);
			viewHolder.selectLayout = (RelativeLayout) convertView.findViewById(R.id.rl_card_font_select);
			viewHolder.selectedIcon = (ImageView) convertView.findViewById(R.id.iv_card_selected);
			viewHolder.nameImage = (ImageView) convertView.findViewById(R.id.text_item_fontname);
			viewHolder.authorText = (TextView) convertView.findViewById(R.id.tv_card_author);
			convertView.setTag(viewHolder);
		}
		
		final RecommendFontsItem item = fonts.get(position);

		if(item.getZiku_id().equalsIgnoreCase(selectedFontId)){
			viewHolder.selectLayout.setVisibility(View.VISIBLE);
		}else{
			viewHolder.selectLayout.setVisibility(View.GONE);
		}
		
		if(item.getZiku_bgpic() != null && item.getZiku_bgpic().length() > 0){
			ImageLoader.getInstance().displayImage(item.getZiku_bgpic(), viewHolder.nameImage,
					ImageLoaderManager.getInstance().getDefaultOptions());
		}
		
		// The author line shows only for a non-null, non-empty username, prefixed with a fixed
		// label.
		if(item.getUsername() != null && !item.getUsername().equalsIgnoreCase("")){
			viewHolder.authorText.setVisibility(View.VISIBLE);
			viewHolder.authorText.setText("作者：" + item.getUsername());
		}else{
			viewHolder.authorText.setVisibility(View.GONE);
		}
		
		viewHolder.cardLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectFont(item);
			}
		});
		
		return convertView;
	}
	
	private void selectFont(RecommendFontsItem item) {
		if (AppUtil.isRapidClick()) {
			return;
		}
		
		// Both files are named name-id in the download directory. For name "Hand" and id "42" they
		// are Hand-42.ttf and Hand-42.zip.
		final String ttfpath = StoragePaths.getDownloadTtfDir() + item.getZiku_name() + "-" + item.getZiku_id() + ".ttf";
		final String localpath = StoragePaths.getDownloadTtfDir() + item.getZiku_name() + "-" + item.getZiku_id() + ".zip";
		// A path that resolves outside the download directory, such as a name containing "../", is
		// refused and the tap does nothing.
		if (!isInDownloadDir(ttfpath) || !isInDownloadDir(localpath)) {
			return;
		}
		File file = new File(ttfpath);
		// A zero-length .ttf counts as missing and starts a download.
		if(file.exists() && file.length() > 0) {
			applyFont(context, item.getZiku_id());
		} else {
			downloadFont(item, ttfpath, localpath);
		}
	}
	
	/**
	 * Matches canonical paths against the directory's canonical path plus a separator, so a
	 * sibling directory with the same prefix fails. Any IOException yields false.
	 */
	private static boolean isInDownloadDir(String path) {
		try {
			String base = new File(StoragePaths.getDownloadTtfDir()).getCanonicalPath() + File.separator;
			return new File(path).getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
	
	private void downloadFont(final RecommendFontsItem recommendItem, final String ttfpath, final String localpath){
		if (NetworkUtil.isNetworkAvailable(context)) {
			PdfProgressDialogHelper.getInstance().show(context, String.format("字体下载中…"), false, false, null, null);
			FontApiClient.getInstance().getFontItem(recommendItem.getZiku_id(), new ResultCallback<FontItem>(){
				@Override
				public void onSuccess(FontItem t) {
					// Keeps the fetched TTF URL on the item before starting the download.
					recommendItem.setTtfurl(t.getTtfPath());
					downloadFile(t.getTtfPath(), ttfpath, localpath, recommendItem.getZiku_id());
				}
				@Override
				public void onFailure(String errorMessage) {
					PdfProgressDialogHelper.getInstance().dismiss();
					ToastUtil.showResIn(context, R.string.network_bad, ToastUtil.longDuration);
				}
			});
		} else {
			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ToastUtil.showResIn(context, R.string.network_bad, ToastUtil.defaultDuration);
				}
			});
		}
	}
	
	/**
	 * Worker-thread download. The zip at localpath is truncated and rewritten, then accepted only
	 * when progress exceeds 99. Otherwise "incomplete download" is thrown and handled like any
	 * other error.
	 */
	public void downloadFile(final String url, final String ttfpath, final String localpath, final String fontId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int len;
				byte[] bs = new byte[1024 * 4];
				HttpURLConnection con = null;
				RandomAccessFile raf = null;
				InputStream in = null;
				try {
					URL u = new URL(url);
					con = (HttpURLConnection) u.openConnection();
					con.setRequestProperty("Referer", "https://fonts.example");
					con.connect();
					File file = new File(StoragePaths.getDownloadTtfDir());
					if (!file.exists()) {
						file.mkdirs();
					}
					// The zip is opened and emptied before the response stream is read, so no
					// bytes from an earlier zip survive an attempt.
					raf = new RandomAccessFile(localpath, "rwd");
					raf.setLength(0);
					in = con.getInputStream();
					int readSize = 0;
					int fileSize = con.getContentLength();
					downloadProgress = 0;
					while ((len = in.read(bs)) != -1) {
						raf.write(bs, 0, len);
						readSize += len;
						// 100L widens the multiplication to long before dividing, so the int
						// readSize cannot overflow. With a known length, 8000 of 8192 bytes gives
						// 97 and is rejected, while 8192 of 8192 gives 100. With an unknown length
						// (0 or -1) every chunk sets 100, so any non-empty body passes and an
						// empty body leaves 0 and fails.
						downloadProgress = fileSize > 0 ? (int) (readSize * 100L / fileSize) : 100;
					}
					// Closing here writes out the zip before ZipUtil reads it; the finally block
					// also passes it to closeQuietly.
					raf.close();
					if (downloadProgress > 99) {
						try {
							File[] fs = ZipUtil.unzipFromPath(localpath, StoragePaths.getDownloadTtfDir(), "", true);
							if (fs != null && fs.length > 0) {
								File desFile = new File(ttfpath);
								fs[0].renameTo(desFile);
							}
						} catch (ZipException e) {
							e.printStackTrace();
							throw e;
						}
						// Catches an archive with no entries or a rename that returned false,
						// either of which leaves no .ttf to apply.
						if (!new File(ttfpath).exists()) {
							throw new IOException("ttf file not found");
						}
						
						((Activity) context).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								PdfProgressDialogHelper.getInstance().dismiss();
								applyFont(context, fontId);
							}
						});
					} else {
						throw new IOException("incomplete download");
					}
				} catch (Exception e) {
					e.printStackTrace();
					Logger.logError("FontDownload", "下载错误：" + e.toString());
					((Activity) context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ToastUtil.showResIn(context, R.string.network_bad, ToastUtil.longDuration);
							PdfProgressDialogHelper.getInstance().dismiss();
						}
					});
				} finally {
					// Runs after success or failure and releases the stream, the file and the
					// connection this thread opened.
					FontImportActivity.closeQuietly(in, raf);
					if (con != null) {
						con.disconnect();
					}
				}
			}
		}).start();
	}
	
	/**
	 * Called on the UI thread from both paths. It moves the selection marker to fontId and informs
	 * MakeGreetingCardActivity.
	 */
	private void applyFont(Context context,String fontId){
    	this.selectedFontId = fontId;
    	this.notifyDataSetChanged();
        Logger.logError("FontDownload", "set font successed");
        MakeGreetingCardActivity.notifyFontSelected(context, fontId);
    }
	
	protected static class ViewHolder {
		RelativeLayout cardLayout;
		RelativeLayout selectLayout;
		ImageView selectedIcon;
		ImageView nameImage;
		TextView authorText;
	}
}
