// Stand-in for PermissionGen (kr.co.namee.permissiongen, not served by any registry): asks Android for
// the permissions (ActivityCompat.requestPermissions / support Fragment.requestPermissions) and, when all
// are granted (at once if they already are), calls the object's @PermissionSuccess method for the request
// code by reflection, else its @PermissionFail method.
package kr.co.namee.permissiongen;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class PermissionGen {

    public static void needPermission(Activity activity, int requestCode, String[] permissions) {
        List<String> denied = denied(activity, permissions);
        if (denied.isEmpty()) {
            invoke(activity, requestCode, true);
        } else {
            ActivityCompat.requestPermissions(activity, denied.toArray(new String[0]), requestCode);
        }
    }

    public static void needPermission(Fragment fragment, int requestCode, String[] permissions) {
        List<String> denied = denied(fragment.getActivity(), permissions);
        if (denied.isEmpty()) {
            invoke(fragment, requestCode, true);
        } else {
            fragment.requestPermissions(denied.toArray(new String[0]), requestCode);
        }
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                                  int[] grantResults) {
        invoke(activity, requestCode, allGranted(grantResults));
    }

    public static void onRequestPermissionsResult(Fragment fragment, int requestCode, String[] permissions,
                                                  int[] grantResults) {
        invoke(fragment, requestCode, allGranted(grantResults));
    }

    private static List<String> denied(Context context, String[] permissions) {
        List<String> denied = new ArrayList<String>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                denied.add(p);
            }
        }
        return denied;
    }

    private static boolean allGranted(int[] grantResults) {
        if (grantResults.length == 0) {
            return false;
        }
        for (int r : grantResults) {
            if (r != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Calls the method of target annotated for requestCode (success or fail). */
    private static void invoke(Object target, int requestCode, boolean success) {
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                Annotation a = success ? m.getAnnotation(PermissionSuccess.class) : m.getAnnotation(PermissionFail.class);
                int code = a == null ? -1 : success ? ((PermissionSuccess) a).requestCode() : ((PermissionFail) a).requestCode();
                if (a != null && code == requestCode) {
                    try {
                        m.setAccessible(true);
                        m.invoke(target);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                    return;
                }
            }
        }
    }
}
