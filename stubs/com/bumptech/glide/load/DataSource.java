// Stand-in for Glide 4's DataSource (com.bumptech.glide.load.DataSource): where a result came from.
package com.bumptech.glide.load;

public enum DataSource {
    /** Fetched over the network. */
    REMOTE,
    /** Read from a file, an asset, a resource or a content Uri. */
    LOCAL,
    /** Taken from the memory cache. */
    MEMORY_CACHE
}
