/*
 * Checks whether remote config requires a newer app version than the one installed and, if so,
 * passes the configured update address to a listener. Callers chain with(context),
 * onUpdateNeeded(listener) and then check(). check reads the values remote config currently holds,
 * its defaults included, and starts no fetch of its own.
 */
package com.quamelio.audiorecorder.others;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Compares the app version that remote config requires with the installed one, and tells the
 * listener where to update when the installed one is older.
 */
public class ForceUpdateChecker {
    public static final String KEY_CURRENT_VERSION = "force_update_current_version";
    public static final String KEY_UPDATE_URL = "force_update_store_url";

    public interface OnUpdateNeededListener {
        void onUpdateNeeded(String updateUrl);
    }

    /**
     * Used only to read the installed package's versionName.
     */
    private final Context context;
    private OnUpdateNeededListener onUpdateNeededListener;

    private ForceUpdateChecker(Context context) {
        this.context = context;
    }

    public static ForceUpdateChecker with(Context context) {
        return new ForceUpdateChecker(context);
    }

    /**
     * If no listener is set before check(), check() does nothing.
     */
    public ForceUpdateChecker onUpdateNeeded(OnUpdateNeededListener onUpdateNeededListener) {
        this.onUpdateNeededListener = onUpdateNeededListener;
        return this;
    }

    public void check() {
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        String requiredVersion = remoteConfig.getString(KEY_CURRENT_VERSION);
        // The listener runs only when the required version is strictly newer; an equal version
        // does nothing.
        if (onUpdateNeededListener != null && isNewer(requiredVersion, getAppVersion())) {
            onUpdateNeededListener.onUpdateNeeded(remoteConfig.getString(KEY_UPDATE_URL));
        }
    }

    /**
     * Falls back to an empty string when the package lookup fails.
     */
    private String getAppVersion() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Compares dotted versions part by part as numbers, so "1.10" is newer than "1.9". An empty
     * required version means no update is required.
     */
    private static boolean isNewer(String required, String installed) {
        // Remote config yields an empty string for a key it has no value for, and that case ends
        // here as "not newer".
        if (required.isEmpty()) {
            return false;
        }
        // split takes a regex, so the dot must be escaped; an unescaped "." would match every
        // character and leave no parts.
        String[] requiredParts = required.split("\\.");
        String[] installedParts = installed.split("\\.");
        // A missing part counts as 0, so "2.0" against "2" compares 2 = 2, then 0 = 0, and returns
        // false. For "1.10" against "1.9", 1 = 1, then 10 > 9 returns true. A non-numeric part
        // makes parseInt throw NumberFormatException.
        for (int i = 0; i < Math.max(requiredParts.length, installedParts.length); i++) {
            int r = i < requiredParts.length ? Integer.parseInt(requiredParts[i]) : 0;
            int n = i < installedParts.length ? Integer.parseInt(installedParts[i]) : 0;
            if (r != n) {
                return r > n;
            }
        }
        return false;
    }
}
