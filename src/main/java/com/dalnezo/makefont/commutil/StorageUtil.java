/*
 * Checks that primary external storage is mounted, writable and has more than 15 MB free, and
 * shows a non-cancelable one-button dialog when it does not. checkExternalStorage combines
 * getExternalStoragePath and getAvailableBytes, and the dialog can close every activity through
 * ActivityStack when OK is pressed.
 */
package com.dalnezo.makefont.commutil;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.StatFs;

import com.dalnezo.makefont.R;
import com.dalnezo.makefont.commview.OneButtonDialog;

/**
 * 存储区域工具
 */
public class StorageUtil {

    /**
     * 普通存储(内置存储或外置存储)至少需要15M空间
     */
    private static final long LeastStorageSize = 15 * 1024 * 1024;

    /**
     * 检测外部存储是否可用
     *
     * @param finishAllActivityOnOK 点击确定后是否关闭所有Activity
     */
    public static boolean checkExternalStorage(final Context ctx, final boolean finishAllActivityOnOK) {
        String storagePath = getExternalStoragePath();
        // Both conditions must hold, so a null path or a StatFs failure (which yields 0) fails the
        // check. The comparison is strict: exactly 15728640 bytes free still fails.
        boolean rt = storagePath != null && getAvailableBytes(storagePath) > LeastStorageSize; //15M
        if (!rt) {
            // The method returns false without waiting; the dialog is shown on its own, and OK is
            // the only way to leave it.
            new OneButtonDialog.OneButtonDialogBuilder(ctx).setTitleResource(R.string.tip_dlg_title).
                    setMessageResource(R.string.alert_external_storage_unavaliable, 3).
                    setButtonResource(R.string.str_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dlg, int which) {
                            dlg.dismiss();
                            if (finishAllActivityOnOK) {
                                ActivityStack.finishAll();
                            }
                        }
                    }).setCancelable(false).build().show();
        }
        return rt;
    }

    /**
     * 外部存储路径，外部存储状态为可写但其目录不可写时返回null
     */
    private static String getExternalStoragePath() {
        // Only MEDIA_MOUNTED counts here, whereas ExternalStorageUtil also accepts the shared
        // state.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && Environment.getExternalStorageDirectory().canWrite()) {
            return Environment.getExternalStorageDirectory().getPath();
        } else {
            return null;
        }
    }

    /**
     * 存储区域剩余容量
     */
    public static long getAvailableBytes(String storagePath) {
        long result = 0;
        try {
            StatFs stat = new StatFs(storagePath);
            long blocksize = stat.getBlockSize();
            // Block size times available blocks, computed as a long; for example, 4096-byte blocks
            // with 5000 free give 20480000 bytes.
            result = blocksize * stat.getAvailableBlocks();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
