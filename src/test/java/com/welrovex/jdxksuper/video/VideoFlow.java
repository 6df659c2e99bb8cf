package com.welrovex.jdxksuper.video;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.welrovex.jdxksuper.AppFlow;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.TestBackend;
import com.welrovex.jdxksuper.activity.MainActivity;
import com.welrovex.jdxksuper.adapter.TitledFragmentPagerAdapter;
import com.welrovex.jdxksuper.base.BaseLoadListFragment;
import com.welrovex.jdxksuper.widget.alivideo.AliMediaPlayer;
import com.welrovex.jdxksuper.widget.alivideo.AliVideoManagers;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Helpers of the video tests: media the platform player (ShadowMediaPlayer) can open, the source
 * the app's one video player plays, and taps on list rows.
 */
final class VideoFlow {

    /** The lesson media of the data file the tests play. */
    private static final String[] MEDIA = {
            "/files/video/201/20101.mp4", "/files/video/201/20102.mp4", "/files/video/201/20103.mp4",
            "/files/video/108/10801.mp4", "/files/video/108/10802.mp4", "/files/video/108/10803.mp4",
            "/files/audio/201/20101.mp3", "/files/audio/201/20102.mp3", "/files/audio/201/20103.mp3",
            "/files/audio/108/10801.mp3", "/files/audio/108/10802.mp3", "/files/audio/108/10803.mp3"};

    /** A user of the data who buys what the tests mark bought. */
    static final long BUYER_ID = 10061;
    static final String BUYER_PHONE = "13600000061";
    static final String BUYER_PASSWORD = "video061";

    private VideoFlow() {
    }

    /**
     * Registers 20 minutes of media for the stand-in's lesson URLs (each definition of a video) and
     * for the given local files. ShadowMediaPlayer forgets them after each test.
     */
    static void registerMedia(String... localFiles) {
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(20 * 60000, 0);
        String root = TestBackend.start().rootUrl();
        for (String path : MEDIA) {
            if (path.endsWith(".mp4")) {
                for (String definition : new String[]{"FD", "LD", "SD"}) {
                    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(root + path + "?definition=" + definition), info);
                }
            } else {
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(root + path), info);
            }
        }
        for (String file : localFiles) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), info);
        }
    }

    /** What the app's video player plays now ("" when none), and whether it plays. */
    static String playing() {
        AliMediaPlayer player = AliVideoManagers.instance().getPlayer();
        return player == null || !player.isPlaying() ? "" : player.getDataSource();
    }

    /**
     * Waits until the video player plays a source containing part (the definition chosen last
     * stays for later lessons, so most tests leave it out).
     */
    static void awaitPlaying(String part) {
        AppFlow.await("playing " + part, () -> playing().contains(part));
    }

    /** Waits for a dialog holding a view with that id and returns it. */
    static Dialog awaitDialog(int id) {
        AppFlow.await("a dialog", () -> AppFlow.shownDialogWith(id) != null);
        return AppFlow.shownDialogWith(id);
    }

    /** The dialog shown last (AppFlow.topDialog; fails when none shows). */
    static Dialog dialog() {
        return AppFlow.topDialog();
    }

    /** Taps the row of a dialog's list (by id) that shows text. */
    static void tapRow(Dialog dialog, int listId, String text) {
        tapRow((ListView) dialog.findViewById(listId), text);
    }

    /** Taps the row of a list that shows text, as a tap on the screen would. */
    static void tapRow(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (AppFlow.findViewByText(row, text, false) != null) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                AppFlow.idle();
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** Clicks the view showing text under root, or its nearest clickable parent. */
    static void tapText(View root, String text) {
        View view = AppFlow.findViewByText(root, text, true);
        while (view != null && !view.hasOnClickListeners()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        if (view == null) {
            throw new AssertionError("nothing to tap shows " + text);
        }
        view.performClick();
        AppFlow.idle();
    }

    /** Opens the Bought tab and taps its course that shows title, once listed. */
    static void tapBought(MainActivity main, String title) {
        ((ViewGroup) main.findViewById(R.id.bottom_bar)).getChildAt(1).performClick();
        AppFlow.await("the Bought tab", () -> main.findViewById(R.id.fb_nsvp_viewpager) != null);
        ViewPager pager = (ViewPager) main.findViewById(R.id.fb_nsvp_viewpager);
        pager.setCurrentItem(0, false);
        AppFlow.idle();
        ListView list = (ListView) ((BaseLoadListFragment) ((TitledFragmentPagerAdapter<?>) pager.getAdapter()).getItem(0))
                .rootView.findViewById(R.id.listview);
        AppFlow.await("the bought " + title, () -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (AppFlow.findViewByText(list.getAdapter().getView(i, null, list), title, false) != null) {
                    return true;
                }
            }
            return false;
        });
        tapRow(list, title);
    }

    /** Scrolls the list to its row that shows text (shown or not) and returns that row's view. */
    static View scrollTo(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (AppFlow.findViewByText(list.getAdapter().getView(i, null, list), text, false) != null) {
                list.setSelection(i);
                AppFlow.idle();
                for (int j = 0; j < list.getChildCount(); j++) {
                    if (AppFlow.findViewByText(list.getChildAt(j), text, false) != null) {
                        return list.getChildAt(j);
                    }
                }
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** Whether a view under root shows text. */
    static boolean findText(View root, String text) {
        return AppFlow.findViewByText(root, text, true) != null;
    }
}
