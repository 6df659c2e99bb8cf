// Stand-in for Luban (top.zibin.luban): names the compressed file.
package top.zibin.luban;

public interface OnRenameListener {

    /** The name (without extension) of the compressed copy of filePath; empty keeps the default. */
    String rename(String filePath);
}
