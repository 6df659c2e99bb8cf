// Stand-in for AndPermission's Permission helper (com.yanzhenjie.permission): transformText, names for
// the user.
package com.yanzhenjie.permission;

import android.Manifest;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class Permission {

    private Permission() {
    }

    /** One readable name per permission group in {@code permissions}, without repeats. */
    public static List<String> transformText(Context context, List<String> permissions) {
        List<String> names = new ArrayList<>();
        for (String permission : permissions) {
            String name;
            if (Manifest.permission.CAMERA.equals(permission)) {
                name = "相机";
            } else if (Manifest.permission.RECORD_AUDIO.equals(permission)) {
                name = "麦克风";
            } else if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)
                    || Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                name = "存储空间";
            } else {
                // Other permissions get the text after the last dot; AndPermission instead names
                // every group from its string resources.
                name = permission.substring(permission.lastIndexOf('.') + 1);
            }
            if (!names.contains(name)) {
                names.add(name);
            }
        }
        return names;
    }
}
