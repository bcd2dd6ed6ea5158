// Stand-in for cn.finalteam:galleryfinal (permission.EasyPermissions).
package cn.finalteam.galleryfinal.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import java.lang.reflect.Method;

public class EasyPermissions {
    public static boolean hasPermissions(Context context, String... perms) {
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    /** Asks for the permissions; the rationale goes with the request (the host forwards the result to onRequestPermissionsResult). */
    public static void requestPermissions(Object object, String rationale, int requestCode, String... perms) {
        // The rationale argument is ignored; the library can show it in a dialog before asking.
        if (object instanceof Activity) ActivityCompat.requestPermissions((Activity) object, perms, requestCode);
        else if (object instanceof Fragment) ((Fragment) object).requestPermissions(perms, requestCode);
    }

    /** Runs the host's method marked @AfterPermissionGranted(requestCode) once every permission was granted. */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Object object) {
        // Unlike the library, no PermissionCallbacks hear which permissions were granted or
        // denied; a denial simply returns.
        for (int r : grantResults) if (r != PackageManager.PERMISSION_GRANTED) return;
        for (Method m : object.getClass().getDeclaredMethods()) {
            AfterPermissionGranted ann = m.getAnnotation(AfterPermissionGranted.class);
            if (ann != null && ann.value() == requestCode && m.getParameterTypes().length == 0) {
                try {
                    m.setAccessible(true);
                    m.invoke(object);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }
}
