// Stand-in for Luban (top.zibin.luban): obfuscated name of Luban (a = with).
package top.zibin.luban;

import android.content.Context;

public class e {

    public static Luban.Builder a(Context context) {
        return Luban.with(context);
    }
}
