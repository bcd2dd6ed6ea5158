/*
 * Runs the splash screen's runtime check for storage write, camera and phone state permissions,
 * and calls back into SplashActivity with the outcome.
 */
package com.dalnezo.makefont.main;

import android.Manifest;

import permissions.dispatcher.PermissionUtils;

final class SplashPermissions {

    /**
     * If all three permissions are already held, goes straight to onPermissionsGranted. Otherwise
     * requests them with code 0, which onPermissionResult handles.
     */
    static void startPermissionCheck(SplashActivity activity){
        if (PermissionUtils.hasSelfPermissions(activity,requiredPermissions)){
            activity.onPermissionsGranted();
        }else {
            android.support.v4.app.ActivityCompat.requestPermissions(activity,requiredPermissions, 0);
        }
    }

    /**
     * Checked and requested together, so denying any one of them fails the whole request.
     */
    private static final String[] requiredPermissions=new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,Manifest.permission.READ_PHONE_STATE};
    /**
     * Takes the activity's permission result. Only request code 0 is handled, and the activity
     * proceeds only when verifyPermissions accepts the results; otherwise it shows its permission
     * dialog.
     */
    static void onPermissionResult(SplashActivity activity, int requestCode, int[] grantResults) {
        switch (requestCode){
            case 0:

                if (PermissionUtils.verifyPermissions(grantResults)) {
                    activity.onPermissionsGranted();
                } else {
                    activity.showPermissionDialog();
                }
                break;
        }
    }
}
