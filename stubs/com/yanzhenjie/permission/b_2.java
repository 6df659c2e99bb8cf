// Stand-in for AndPermission 2.x's entry point under the obfuscated name com.yanzhenjie.permission.b
// (renamed b_2 by the decompiler), with its option / request classes (names not called by the app).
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

public final class b_2 {

    private b_2() {
    }

    /** {@code with(activity)}. */
    public static Options a(Activity activity) {
        return new Options(activity);
    }

    /** {@code hasPermissions(context, permissions)}: all of them granted. */
    public static boolean a(Context context, String[] permissions) {
        return denied(context, permissions).isEmpty();
    }

    /**
     * {@code hasAlwaysDeniedPermission(activity, denied)}: one of them was denied for good ("don't
     * ask again"), so only the system settings can grant it.
     */
    public static boolean a(Activity activity, List<String> deniedPermissions) {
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
    public static Uri a(Context context, File file) {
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

    /** {@code with(activity)}: a() = runtime(). */
    public static class Options {
        private final Activity activity;

        Options(Activity activity) {
            this.activity = activity;
        }

        public Runtime a() {
            return new Runtime(activity);
        }
    }

    /** Runtime permissions: a(permissions) = permission(...), a() = setting(). */
    public static class Runtime {
        private final Activity activity;

        Runtime(Activity activity) {
            this.activity = activity;
        }

        public Request a(String... permissions) {
            return new Request(activity, permissions);
        }

        public Setting a() {
            return new Setting(activity);
        }
    }

    /** The app's settings screen: a(requestCode) = start(requestCode), answered in onActivityResult. */
    public static class Setting {
        private final Activity activity;

        Setting(Activity activity) {
            this.activity = activity;
        }

        public void a(int requestCode) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null));
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /** One request: a(rationale), a(onGranted), b(onDenied), then w_() = start(). */
    public static class Request {
        private final Activity activity;
        private final String[] permissions;
        private Rationale<List<String>> rationale;
        private a_2<List<String>> onGranted;
        private a_2<List<String>> onDenied;

        Request(Activity activity, String[] permissions) {
            this.activity = activity;
            this.permissions = permissions;
        }

        public Request a(Rationale<List<String>> rationale) {
            this.rationale = rationale;
            return this;
        }

        public Request a(a_2<List<String>> granted) {
            onGranted = granted;
            return this;
        }

        public Request b(a_2<List<String>> denied) {
            onDenied = denied;
            return this;
        }

        /**
         * Granted at once when all are held. Otherwise the rationale is shown first when the system
         * says so, then the system asks the user; the granted action gets all the permissions, the
         * denied one those still missing.
         */
        public void w_() {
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
                    onGranted.a(new ArrayList<>(Arrays.asList(permissions)));
                }
            } else if (onDenied != null) {
                onDenied.a(denied);
            }
        }
    }
}
