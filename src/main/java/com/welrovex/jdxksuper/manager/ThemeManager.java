package com.welrovex.jdxksuper.manager;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxkcompoents.utils.T;
import com.welrovex.jdxksuper.activity.RecommendActivity;
import com.welrovex.jdxksuper.base.BaseActivity;
import com.welrovex.jdxksuper.bean.BookBean;
import com.welrovex.jdxksuper.bean.BookTheme;
import com.welrovex.jdxksuper.net.data.GetHomePageData;
import com.welrovex.jdxksuper.util.CommonUtils;

/**
 * Plays the books of a book theme one after another. The theme and the position of the book now
 * playing are kept; its tracks play as THEME_BOOK, so when the player runs out of tracks it reports
 * "no next / no previous audio" for that type and MainActivity asks for playNext / playPrevious,
 * which move on to the neighbouring book of the theme. Locked books (not yet published) are
 * skipped; a recommendation ("REC") in the theme opens its page instead of playing. Each book goes
 * through the book-VIP gate of SingleBookPlayManager.
 */
public class ThemeManager {

    private static volatile ThemeManager instance;

    private BookTheme theme;
    private int position = -1;

    private ThemeManager() {
    }

    public static ThemeManager getInstance() {
        if (instance == null) {
            synchronized (ThemeManager.class) {
                if (instance == null) {
                    instance = new ThemeManager();
                }
            }
        }
        return instance;
    }

    /**
     * Play tapped on the book at position of a theme card.
     */
    public void handleBookClick(BookTheme theme, int position) {
        playTheme(theme, position);
    }

    /**
     * Play tapped on the book at position in a book page's theme tab.
     */
    public void openThemeItem(BookTheme theme, int position) {
        playTheme(theme, position);
    }

    /**
     * Makes theme the playing theme and plays its book at position.
     */
    public void playTheme(BookTheme theme, int position) {
        if (theme == null || EmptyUtils.isEmpty(theme.items) || position < 0 || position >= theme.items.size()) {
            return;
        }
        this.theme = theme;
        playAt(position);
    }

    /**
     * Plays a single book shown on its own (not part of a theme); the theme is forgotten.
     */
    public void playBook(GetHomePageData.HomePageData.BookBean.SingleBook book) {
        if (book == null) {
            return;
        }
        theme = null;
        position = -1;
        SingleBookPlayManager.getInstance().play(book.id, 0, null);
    }

    /**
     * The last track of a theme's book has ended: plays the next playable book of the theme.
     */
    public void playNext() {
        if (theme == null || EmptyUtils.isEmpty(theme.items)) {
            showHint("已是最后一条音频");
            return;
        }
        for (int i = position + 1; i < theme.items.size(); i++) {
            if (isPlayable(theme.items.get(i))) {
                playAt(i);
                return;
            }
        }
        showHint("已是最后一条音频");
    }

    /**
     * "Previous" on the first track of a theme's book: plays the previous playable book.
     */
    public void playPrevious() {
        if (theme == null || EmptyUtils.isEmpty(theme.items)) {
            showHint("已是第一条音频");
            return;
        }
        for (int i = Math.min(position, theme.items.size()) - 1; i >= 0; i--) {
            if (isPlayable(theme.items.get(i))) {
                playAt(i);
                return;
            }
        }
        showHint("已是第一条音频");
    }

    private static boolean isPlayable(BookBean book) {
        return !book.isLocked && !book.onlyText && !"REC".equalsIgnoreCase(book.type);
    }

    private void playAt(int index) {
        BookBean book = theme.items.get(index);
        if (book.isLocked) {
            return;
        }
        position = index;
        if (book.onlyText || "REC".equalsIgnoreCase(book.type)) {
            BaseActivity activity = BaseActivity.getCurActivity();
            if (CommonUtils.isActivityAlive(activity)) {
                RecommendActivity.actionToRecommendActivity(activity, book.id);
            }
            return;
        }
        SingleBookPlayManager.getInstance().play(book.id, 0, "THEME_BOOK");
    }

    private static void showHint(String text) {
        BaseActivity activity = BaseActivity.getCurActivity();
        if (CommonUtils.isActivityAlive(activity)) {
            T.showShort(activity, text);
        }
    }
}
