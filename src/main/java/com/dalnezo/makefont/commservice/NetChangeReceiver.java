/*
 * Reacts to connectivity-change broadcasts. After skipping the first one this receiver instance
 * sees, it shows a toast when the device is on mobile data or wifi, then asks ConfigUpdater to
 * check for updates. Toasts are throttled through the rapid-click guard in AppUtil, whose state is
 * shared with the rest of the app. When a toast is throttled, the update check is skipped as well.
 */
package com.dalnezo.makefont.commservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dalnezo.makefont.commutil.AppUtil;
import com.dalnezo.makefont.commutil.ConfigUpdater;
import com.dalnezo.makefont.commview.ToastUtil;

public class NetChangeReceiver extends BroadcastReceiver {

	/**
	 * Counts only broadcasts whose action passed the filter, and is kept per instance, so a newly
	 * created receiver skips its first broadcast again.
	 */
	private int connectCount = 0;
	@Override
	public void onReceive(Context context, Intent intent) {

		try {
			if (intent.getAction() == null
					|| intent.getAction().contains("CONNECTIVITY_CHANGE") == false)
				return;

			// 获得网络连接服务
			ConnectivityManager connManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mobile = connManager.getNetworkInfo(
					ConnectivityManager.TYPE_MOBILE); // mobile数据连接
			NetworkInfo wifi = connManager.getNetworkInfo(
					ConnectivityManager.TYPE_WIFI); // wifi连接

			connectCount ++;

			if(connectCount<2) {//忽略首次的网络连接变化。
				return;
			}

			if (mobile != null && mobile.isConnected()) {
				if(AppUtil.checkRapidClick(2000,10086))
				    return;

				ToastUtil.show("您已切换移动网络");
			} else if (wifi != null && wifi.isConnected()) {
				if(AppUtil.checkRapidClick(2000,10099))
				    return;
				ToastUtil.show("您已切换WIFI网络");
			}
			// Also reached when neither network is connected, so a disconnect still triggers the
			// update check.
			ConfigUpdater.checkUpdate(false);


		} catch (Throwable e) {
			e.printStackTrace();
		}


	}

}
