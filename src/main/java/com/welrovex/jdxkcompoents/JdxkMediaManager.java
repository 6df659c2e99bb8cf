/*
 * Keeps a stack of weak references to video player listeners, with the most recently pushed at the
 * head. pushListener and popListener work on the head, getFirst reads it, and completeAll releases
 * and pops listeners from the head down. Because references are weak, a collected listener reads
 * back as null.
 */
package com.welrovex.jdxkcompoents;

import com.welrovex.jdxkcompoents.widget.video.JdxkMediaPlayerListener;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

public class JdxkMediaManager {

    public LinkedList<WeakReference<JdxkMediaPlayerListener>> listenerList;

    public WeakReference<JdxkMediaPlayerListener> current_listener;

    private static JdxkMediaManager ourInstance;

    public synchronized static JdxkMediaManager getInstance() {
        if (ourInstance == null) {
            ourInstance = new JdxkMediaManager();
        }
        return ourInstance;
    }

    private JdxkMediaManager() {
        if (listenerList == null) {
            listenerList = new LinkedList<>();
        }
    }

    public void pushListener(JdxkMediaPlayerListener listener) {
        listenerList.push(new WeakReference<>(listener));
    }

    /**
     * Listeners with screen type 1 are skipped; otherwise the last entry from index 1 on with an
     * equal URL is replaced by the new listener at the same index. With three entries and a match
     * at index 2, removal leaves size 2, so addLast puts it back at index 2. Nothing is added when
     * no URL matches.
     */
    public void updateAndPushListener(JdxkMediaPlayerListener listener) {
        int type = listener.getScreenType();
        if (type == 1) {
            return;
        }
        int isHas = -1;
        for (int i = 1; i < listenerList.size(); i++) {
            JdxkMediaPlayerListener jdxkMediaPlayerListener = listenerList.get(i).get();
            if (jdxkMediaPlayerListener != null && listener.getUrl().equals(jdxkMediaPlayerListener.getUrl())) {
                isHas = i;
            }
        }
        if (-1 != isHas) {
            listenerList.remove(isHas);
            if (isHas >= listenerList.size()) {
                listenerList.addLast(new WeakReference<>(listener));
            } else {
                listenerList.add(isHas, new WeakReference<>(listener));
            }

        }
    }

    public JdxkMediaPlayerListener popListener() {
        if (listenerList.size() == 0) {
            return null;
        } else {
            return listenerList.pop().get();
        }
    }

    public JdxkMediaPlayerListener getFirst() {
        if (listenerList.size() == 0) {
            return null;
        } else {
            return listenerList.getFirst().get();
        }
    }

    /**
     * The loop ends as soon as getFirst yields null, either because the list is empty or because
     * the head's listener has been collected.
     */
    public void completeAll() {
        JdxkMediaPlayerListener listener = getFirst();
        while (listener != null) {
            listener.onRelease();
            popListener();
            listener = getFirst();
        }
    }
}
