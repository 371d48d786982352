package com.bridetra.applib.permission;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/** Asks for runtime permissions through a headless fragment, so the activity needs no result hook. */
public class PermissionUtil {
    private static final String TAG = "dk_permission_fragment";
    private static final int REQUEST_CODE = 0x51;

    public interface OnApplyPermissionListener {
        void onAfterApplyAllPermission();
    }

    /**
     * Calls listener once every permission in perms is granted: at once when they all are already,
     * else after the user grants the missing ones (askMissing true) or never (askMissing false).
     */
    public static void applyAllPermission(Activity activity, String[] perms, boolean askMissing,
                                          OnApplyPermissionListener listener) {
        List<String> missing = new ArrayList<String>();
        if (Build.VERSION.SDK_INT >= 23) {
            for (String p : perms) {
                if (activity.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(p);
                }
            }
        }
        if (missing.isEmpty()) {
            listener.onAfterApplyAllPermission();
            return;
        }
        if (!askMissing) {
            return;
        }
        FragmentManager fm = activity.getFragmentManager();
        RequestFragment fragment = (RequestFragment) fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RequestFragment();
            fm.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
            fm.executePendingTransactions();
        }
        fragment.listener = listener;
        fragment.requestPermissions(missing.toArray(new String[missing.size()]), REQUEST_CODE);
    }

    public static class RequestFragment extends Fragment {
        OnApplyPermissionListener listener;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE) {
                return;
            }
            boolean all = grantResults.length > 0;
            for (int result : grantResults) {
                all &= result == PackageManager.PERMISSION_GRANTED;
            }
            OnApplyPermissionListener l = listener;
            listener = null;
            if (all && l != null) {
                l.onAfterApplyAllPermission();
            }
        }
    }
}
