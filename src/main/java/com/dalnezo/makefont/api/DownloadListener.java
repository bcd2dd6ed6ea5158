package com.dalnezo.makefont.api;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;

/**
 * FileDownloader listener with empty callbacks, so subclasses override only what they need.
 * Subclasses store the file path through setPath, and callers read it back with getPath.
 */
public class DownloadListener extends FileDownloadListener {
	private String path;
	protected void setPath(String p) {
		path = p;
	}
	public String getPath() {
		return path;
	}
	public void onProgressPercent(int i) {}
	public void onStart() {}
	@Override
	protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
		
	}

	@Override
	protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
		
	}

	@Override
	protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
		
	}

	@Override
	protected void completed(BaseDownloadTask task) {
		
	}

	@Override
	protected void error(BaseDownloadTask task, Throwable e) {
		
	}

	@Override
	protected void warn(BaseDownloadTask task) {
		
	}

}
