// Stand-in for Luban (top.zibin.luban): obfuscated name of CompressionPredicate (a = apply).
package top.zibin.luban;

public interface b_2 {

    boolean a(String path);
}
