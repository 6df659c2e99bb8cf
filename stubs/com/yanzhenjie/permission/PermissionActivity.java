// Part of the AndPermission stand-in (com.yanzhenjie.permission): an invisible activity that asks
// the system for runtime permissions and reports back when the user has answered.
package com.yanzhenjie.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.SparseArray;

public class PermissionActivity extends Activity {
    private static final String KEY_PERMISSIONS = "permissions";
    private static final String KEY_ID = "id";
    private static final SparseArray<Runnable> PENDING = new SparseArray<>();
    private static int nextId;

    /** Starts the request; {@code onAnswered} runs on the main thread once the user has answered. */
    static void request(Context context, String[] permissions, Runnable onAnswered) {
        int id = ++nextId;
        PENDING.put(id, onAnswered);
        Intent intent = new Intent(context, PermissionActivity.class)
                .putExtra(KEY_PERMISSIONS, permissions)
                .putExtra(KEY_ID, id);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            ActivityCompat.requestPermissions(this, getIntent().getStringArrayExtra(KEY_PERMISSIONS), 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        int id = getIntent().getIntExtra(KEY_ID, 0);
        Runnable onAnswered = PENDING.get(id);
        PENDING.remove(id);
        finish();
        overridePendingTransition(0, 0);
        if (onAnswered != null) {
            onAnswered.run();
        }
    }
}
