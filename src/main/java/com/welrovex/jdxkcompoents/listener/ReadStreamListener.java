/*
 * Receives the read progress of a stream as a float percentage.
 */
package com.welrovex.jdxkcompoents.listener;

public interface ReadStreamListener {
    void onReadStream(float percent);
}
