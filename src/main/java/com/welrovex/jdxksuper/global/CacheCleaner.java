package com.welrovex.jdxksuper.global;

/**
 * Frees the memory a closed list page held (its decoded cover images) once the page is gone.
 */
public class CacheCleaner {

    private CacheCleaner() {
    }

    public static void clear() {
        Runtime.getRuntime().gc();
    }
}
