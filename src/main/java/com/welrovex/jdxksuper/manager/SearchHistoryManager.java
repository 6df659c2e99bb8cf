package com.welrovex.jdxksuper.manager;

import com.welrovex.jdxksuper.util.PreferenceHelper;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * The words the user searched for, newest first, at most MAX_COUNT of them and each once. They
 * are kept in the preferences (SP "search_history"), written by save() and release().
 */
public class SearchHistoryManager {

    private static final int MAX_COUNT = 10;
    private static final String KEY = "search_history";

    private static SearchHistoryManager instance;

    /** Loaded on first use; null after release. */
    private ArrayList<String> history;

    private SearchHistoryManager() {
    }

    public static synchronized SearchHistoryManager getInstance() {
        if (instance == null) {
            instance = new SearchHistoryManager();
        }
        return instance;
    }

    private ArrayList<String> load() {
        if (history == null) {
            history = new ArrayList<>();
            String saved = PreferenceHelper.getInstance().getString("last_login", KEY, "[]");
            try {
                JSONArray array = new JSONArray(saved);
                for (int i = 0; i < array.length() && history.size() < MAX_COUNT; i++) {
                    history.add(array.getString(i));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return history;
    }

    /**
     * A copy of the history, newest first.
     */
    public synchronized ArrayList<String> getHistory() {
        return new ArrayList<>(load());
    }

    /**
     * Puts word first (moving it there when it was already known) and returns the new history.
     * Blank words are not kept.
     */
    public synchronized ArrayList<String> addHistory(String word) {
        ArrayList<String> list = load();
        if (word != null && word.trim().length() > 0) {
            String trimmed = word.trim();
            list.remove(trimmed);
            list.add(0, trimmed);
            while (list.size() > MAX_COUNT) {
                list.remove(list.size() - 1);
            }
        }
        return new ArrayList<>(list);
    }

    /**
     * Forgets every word and returns the (empty) history.
     */
    public synchronized ArrayList<String> clearHistory() {
        load().clear();
        save();
        return new ArrayList<>(load());
    }

    /**
     * Writes the history to the preferences.
     */
    public synchronized void save() {
        if (history == null) {
            return;
        }
        PreferenceHelper.getInstance().putString("last_login", KEY, new JSONArray(history).toString());
    }

    /**
     * Saves the history and frees it; it is read again on next use.
     */
    public synchronized void release() {
        save();
        history = null;
    }
}
