// Stand-in for Luban (top.zibin.luban): obfuscated name of OnRenameListener (a = rename).
package top.zibin.luban;

public interface g {

    String a(String filePath);
}
