// Stand-in for AndPermission's runtime Permission class under the obfuscated name
// com.yanzhenjie.permission.e.e, holding its Group (obfuscated a_2) of permission sets.
package com.yanzhenjie.permission.e;

import android.Manifest;

public final class e {

    private e() {
    }

    /** Permission groups, each asked for together. */
    public static final class a_2 {
        /** CAMERA. */
        public static final String[] b = {Manifest.permission.CAMERA};
        /** MICROPHONE. */
        public static final String[] e = {Manifest.permission.RECORD_AUDIO};
        /** STORAGE. */
        public static final String[] i = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

        private a_2() {
        }
    }
}
