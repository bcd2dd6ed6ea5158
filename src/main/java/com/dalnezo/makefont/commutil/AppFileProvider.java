/*
 * Builds a Uri for a local file that another app can open. On Android N and later this is a
 * FileProvider content Uri with a read grant added to the given intent; earlier versions get a
 * plain file Uri.
 */
package com.dalnezo.makefont.commutil;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.dalnezo.makefont.MainApplication;

import java.io.File;

public class AppFileProvider extends FileProvider {

    public static Uri getFileUri(Intent activityIntent, File file) {

        Uri fileUri = null;
        MainApplication app = MainApplication.getInstance();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority is the package name plus .AppFileProvider and must match the provider
            // declared for this class.
            fileUri = FileProvider.getUriForFile(app,
                    app.getPackageName() + ".AppFileProvider", file);

            activityIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            fileUri = Uri.fromFile(file);
        }
        return fileUri;
    }
}
