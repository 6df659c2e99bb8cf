// Stand-in for AndPermission 2.x's entry point AndPermission (com.yanzhenjie.permission), with its
// option / request classes (names not called by the app).
// Checks and requests runtime permissions through the platform and calls the app's actions.
package com.yanzhenjie.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class AndPermission {

    private AndPermission() {
    }

    /** {@code with(activity)}. */
    public static Options with(Activity activity) {
        return new Options(activity);
    }

    /** {@code hasPermissions(context, permissions)}: all of them granted. */
    public static boolean hasPermissions(Context context, String[] permissions) {
        return denied(context, permissions).isEmpty();
    }

    /**
     * {@code hasAlwaysDeniedPermission(activity, denied)}: one of them was denied for good ("don't
     * ask again"), so only the system settings can grant it.
     */
    public static boolean hasAlwaysDeniedPermission(Activity activity, List<String> deniedPermissions) {
        for (String permission : deniedPermissions) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * {@code getFileUri(context, file)}: a content Uri from the app's FileProvider
     * ({@code <package>.file.path.share}) when the manifest declares one, else a file Uri.
     */
    public static Uri getFileUri(Context context, File file) {
        String authority = context.getPackageName() + ".file.path.share";
        if (Build.VERSION.SDK_INT >= 24 && context.getPackageManager().resolveContentProvider(authority, 0) != null) {
            return FileProvider.getUriForFile(context, authority, file);
        }
        return Uri.fromFile(file);
    }

    private static List<String> denied(Context context, String[] permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }

    /** {@code with(activity)}: runtime(). */
    public static class Options {
        private final Activity activity;

        Options(Activity activity) {
            this.activity = activity;
        }

        public Runtime runtime() {
            return new Runtime(activity);
        }
    }

    /** Runtime permissions: permission(...), setting(). */
    public static class Runtime {
        private final Activity activity;

        Runtime(Activity activity) {
            this.activity = activity;
        }

        public Request permission(String... permissions) {
            return new Request(activity, permissions);
        }

        public Setting setting() {
            return new Setting(activity);
        }
    }

    /** The app's settings screen: start(requestCode), answered in onActivityResult. */
    public static class Setting {
        private final Activity activity;

        Setting(Activity activity) {
            this.activity = activity;
        }

        public void start(int requestCode) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null));
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /** One request: rationale(...), onGranted(...), onDenied(...), then start(). */
    public static class Request {
        private final Activity activity;
        private final String[] permissions;
        private Rationale<List<String>> rationale;
        private Action<List<String>> onGranted;
        private Action<List<String>> onDenied;

        Request(Activity activity, String[] permissions) {
            this.activity = activity;
            this.permissions = permissions;
        }

        public Request rationale(Rationale<List<String>> rationale) {
            this.rationale = rationale;
            return this;
        }

        public Request onGranted(Action<List<String>> granted) {
            onGranted = granted;
            return this;
        }

        public Request onDenied(Action<List<String>> denied) {
            onDenied = denied;
            return this;
        }

        /**
         * Granted at once when all are held. Otherwise the rationale is shown first when the system
         * says so, then the system asks the user; the granted action gets all the permissions, the
         * denied one those still missing.
         */
        public void start() {
            List<String> denied = denied(activity, permissions);
            if (denied.isEmpty()) {
                answer();
                return;
            }
            if (rationale != null) {
                for (String permission : denied) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                        rationale.showRationale(activity, denied, new RequestExecutor() {
                            @Override
                            public void execute() {
                                PermissionActivity.request(activity, permissions, Request.this::answer);
                            }

                            @Override
                            public void cancel() {
                                answer();
                            }
                        });
                        return;
                    }
                }
            }
            PermissionActivity.request(activity, permissions, this::answer);
        }

        private void answer() {
            List<String> denied = denied(activity, permissions);
            if (denied.isEmpty()) {
                if (onGranted != null) {
                    onGranted.onAction(new ArrayList<>(Arrays.asList(permissions)));
                }
            } else if (onDenied != null) {
                onDenied.onAction(denied);
            }
        }
    }
}
