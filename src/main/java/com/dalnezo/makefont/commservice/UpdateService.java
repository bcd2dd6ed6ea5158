/*
 * Downloads an APK in the background and, when asked, shows progress in a notification and
 * launches installation. onStartCommand reads the extras, derives the final and temporary file
 * paths, optionally creates the notification channel, then starts DownloadRunnable on a new
 * thread. That thread streams the URL into the temporary file through downloadFile and posts
 * what=0 (success) or what=1 (failure) to handler. The handler renames the file, notifies,
 * installs and stops the service. The fields are written in onStartCommand before the thread
 * starts, then read by the thread and the handler.
 */
package com.dalnezo.makefont.commservice;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import com.dalnezo.makefont.AppConfig;
import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.commutil.AppFileProvider;
import com.dalnezo.makefont.commutil.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateService extends Service {

    /**
     * Comes from AppConfig.handwritingDir and stays null when external storage is not mounted, as
     * do apkFile and tempFile.
     */
    private File downloadDir = null;
    private File apkFile = null;
    /**
     * Receives the bytes while they arrive and is renamed to apkFile only on the success message,
     * so a download that throws leaves only the .tm file behind.
     */
    private File tempFile = null;
    private NotificationManager notificationManager = null;
    /**
     * Rebuilt for every status change and always posted with id 0, so each one replaces the
     * previous notification.
     */
    private Notification notification = null;
    private String downloadUrl;
    /**
     * Set only in the success branch; until then the notifications are built with a null content
     * intent.
     */
    private PendingIntent pendingIntent = null;
    /**
     * True when the caller wants the progress notification and automatic install; when false, a
     * successful download is only renamed and the service stops.
     */
    private boolean isUpdate;

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    // 处理下载完成和下载失败的消息
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        // The no-argument Handler binds to the looper of the thread that created the service, so
        // notification and install calls run there rather than on the download thread.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Promotes the finished temporary file to the final .apk name before
                    // installing from it.
                    if (tempFile.exists()) {
                        tempFile.renameTo(apkFile);
                    }

                    if (isUpdate) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(AppFileProvider.getFileUri(intent, apkFile),
                                "application/vnd.android.package-archive");
                        // AppFileProvider supplies the Uri and, on N and later, adds the read
                        // grant to this same intent, so tapping the notification opens the package
                        // installer view for the APK.
                        pendingIntent = PendingIntent.getActivity(UpdateService.this, 0, intent, 0);

                        notification = new NotificationCompat.Builder(UpdateService.this, "update_apk_channel").setOngoing(false)
                                .setAutoCancel(true).setContentTitle(getString(R.string.str_service_app_name)).setTicker("")
                                .setContentText(getString(R.string.str_service_download_finish)).setContentIntent(pendingIntent)
                                .setSmallIcon(R.drawable.ic_launcher_main).setWhen(System.currentTimeMillis()).build();

                        notificationManager.notify(0, notification);
                        // Installation starts right away as well, independent of whether the
                        // notification is tapped.
                        FileUtil.installApk(UpdateService.this, apkFile);
                    }
                    // The service stops after every outcome; there is no retry.
                    stopSelf();

                    break;

                // Sent when downloadFile returns 0 or when DownloadRunnable catches any exception.
                case 1:
                    if (isUpdate) {
                        notification = new NotificationCompat.Builder(UpdateService.this, "update_apk_channel").setOngoing(false)
                                .setContentTitle(getString(R.string.str_service_app_name)).setTicker("").setAutoCancel(true)
                                .setContentText(getString(R.string.str_service_download_error)).setContentIntent(pendingIntent)
                                .setSmallIcon(R.drawable.ic_launcher_main).setWhen(System.currentTimeMillis()).build();

                        notificationManager.notify(0, notification);
                    }
                    stopSelf();
                    break;

                // Unknown codes just stop the service.
                default:
                    stopSelf();
                    break;
            }
        }
    };

    /**
     * onStartCommand
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent skips the path setup and the download entirely.
        if (intent != null) {
            int titleId = intent.getIntExtra("titleId", 0);
            downloadUrl = AppConfig.serverUrl(intent.getStringExtra("urldownload"));
            String verStr = intent.getStringExtra("verStr");

            // 是否在通知栏显示下载进度并在完成后安装
            isUpdate = intent.getBooleanExtra("isUpdate", false);
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) { // 检查sd卡是否存在
                downloadDir = new File(AppConfig.handwritingDir, "");
                // The final name is the titleId string, an underscore and verStr. For a title of
                // App and verStr 2.1 this gives App_2.1.apk, with App_2.1.apk.tm beside it as the
                // temporary file.
                apkFile = new File(downloadDir.getPath(),
                        getResources().getString(titleId) + "_" + verStr + ".apk");
                tempFile = new File(downloadDir.getPath(),
                        getResources().getString(titleId) + "_" + verStr + ".apk.tm");
            }

            if (isUpdate) {
                // 在通知栏中显示
                notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                // From Android O on, notifications need a registered channel; its id must match
                // the one passed to every builder in this class.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    NotificationChannel mChannel = new NotificationChannel("update_apk_channel", "update_apk",
                            NotificationManager.IMPORTANCE_LOW);//此处的NotificationManager.IMPORTANCE_LOW来自于android.app.NotificationManager包
                    notificationManager.createNotificationChannel(mChannel);
                }


                // The initial notification shows 0% and the start ticker before any bytes arrive.
                notification = new NotificationCompat.Builder(this, "update_apk_channel").setOngoing(false).setAutoCancel(true)
                        .setContentTitle(getString(R.string.str_service_app_name))
                        .setTicker(getString(R.string.str_service_start_download)).setContentText("0%")
                        .setContentIntent(pendingIntent).setSmallIcon(R.drawable.ic_launcher_main)
                        .setWhen(System.currentTimeMillis()).build();

                notificationManager.notify(0, notification);
            }

            // 开启一个新的下载线程
            new Thread(new DownloadRunnable()).start();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Downloading inside to be the thread in order not to block the user's
     * current operation.
     */
    class DownloadRunnable implements Runnable {
        /**
         * Obtained once, when the runnable is constructed; run sets what before sending, and the
         * message is sent once along each path.
         */
        Message message = handler.obtainMessage();

        @Override
        public void run() {
            message.what = 0;
            try {
                // Check if it already there is the temporary file, if there is
                // not
                // will also create the file
                if (!downloadDir.exists()) {
                    downloadDir.mkdirs();
                }

                // downloadFile opens this file without append, so leftovers from an earlier
                // attempt are overwritten.
                if (!tempFile.exists()) {
                    tempFile.createNewFile();
                }

                // Download apk file.
                long download = downloadFile(downloadUrl, tempFile);
                // A positive byte count means success. Zero covers both an empty body and any
                // failure caught inside downloadFile, since it resets the count to 0.
                if (download > 0) {
                    // After the download stops,Will through the handler throws
                    // a message.
                    handler.sendMessage(message);
                } else {
                    // Nothing was downloaded, report the failure.
                    message.what = 1;
                    handler.sendMessage(message);
                }
            } catch (Exception e) {
                e.printStackTrace();

                // When an exception happens,will throw a message informs the
                // download abnormality.
                message.what = 1;
                // This catch also receives the IOException that downloadFile rethrows when closing
                // a stream fails, turning it into a what=1 failure.
                handler.sendMessage(message);
            }
        }
    }

    /**
     * Download apk file.
     *
     * @param httpUrl  Address of download.
     * @param saveFile Local save path.
     * @return return download length
     */
    public long downloadFile(String httpUrl, File saveFile) {
        // Local counter
        long currentSize = 0;
        // Taken from Content-Length, which is -1 when the server sends none; a negative total
        // makes progress negative, and the progress > 0 test then filters it out.
        int totalSize = 0;

        // parameter initializtion.
        URL url = null;
        InputStream is = null;
        FileOutputStream fos = null;
        HttpURLConnection httpUrl2 = null;

        try {
            url = new URL(httpUrl);

            httpUrl2 = (HttpURLConnection) url.openConnection();
            // Fixed User-Agent and Referer headers go with every download request.
            httpUrl2.setRequestProperty("User-Agent", "PacificHttpClient");

            httpUrl2.setRequestProperty("Referer", "https://download.example");
            // This method is mainly used to set the timeout time of the read
            // operation
            httpUrl2.setConnectTimeout(10 * 1000);
            // Allows 10 s to connect and 20 s without data per read; a timeout throws, and the
            // catch turns it into a 0 result.
            httpUrl2.setReadTimeout(20 * 1000);

            //this is the total size of the file
            totalSize = httpUrl2.getContentLength();

            // connect server
            if (httpUrl2.getResponseCode() == 404) {
                // Only 404 is rejected explicitly; other status codes go on to getInputStream.
                throw new Exception("fail!");
            }

            // Get bytes
            is = httpUrl2.getInputStream();

            // write stream
            fos = new FileOutputStream(saveFile, false);

            // Copies in 8 KB chunks; readLen is the number of bytes actually read, so only that
            // many are written.
            byte[] buff = new byte[8 * 1024];
            int readLen = 0;

            // Remembers the last percentage shown, so each even value posts at most one
            // notification.
            int lastProgress = -1;
            while ((readLen = is.read(buff)) != -1) {
                fos.write(buff, 0, readLen);
                currentSize += readLen;

                // notificationManager is only created when isUpdate is true, so the progress work
                // is skipped otherwise.
                if (!isUpdate)
                    continue;

                // Example: 40,960 of 1,000,000 bytes gives 4,096,000 / 1,000,000 = 4. Multiplying
                // as long keeps the product from overflowing on large files.
                int progress = (int) ((currentSize * 100L) / totalSize);

                // Only positive, even and changed percentages notify, which is at most 50 updates
                // per download.
                if (progress > 0 && progress != lastProgress && progress % 2 == 0) {
                    lastProgress = progress;

                    notification = new NotificationCompat.Builder(UpdateService.this, "update_apk_channel").setOngoing(false)
                            .setContentTitle(getString(R.string.str_service_downloading)).setTicker("").setAutoCancel(true)
                            .setContentText(progress + "%").setContentIntent(pendingIntent).setSmallIcon(R.drawable.ic_launcher_main)
                            .setWhen(System.currentTimeMillis()).build();

                    notificationManager.notify(0, notification);
                }
            }

        } catch (Exception e) {
            // Print the information which is wrong
            Logger.logError("cyl", "downloadUpdateFile fail :" + e.getMessage());
            // Any failure, including one part-way through the transfer, reports 0 bytes so that
            // the caller treats it as a failure.
            currentSize = 0;
        } finally {
            if (httpUrl2 != null) {
                httpUrl2.disconnect();
            }
            // close all the stream
            try {
                if (is != null) {
                    is.close();
                }

                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                // A close failure leaves as the original IOException without being declared, and
                // it replaces the normal return.
                throw sneakyThrow(e);
            }
        }

        // The number of bytes written to saveFile, or 0 after any caught failure.
        return currentSize;
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so the checked exception passes the
        // compiler without a throws clause. The return type only lets callers write throw
        // sneakyThrow(e).
        throw (T) thrown;
    }

}
