package com.welrovex.jdxksuper.audio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ListView;

import com.welrovex.jdxksuper.AppFlow;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.TestBackend;
import com.welrovex.jdxksuper.activity.StudyAudioActivity;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers of the audio tests: lesson URLs on the backend stand-in, the media players the app
 * creates (Robolectric's ShadowMediaPlayer plays what the test registers), and the screens the
 * app starts.
 */
final class AudioFlow {

    /** The players the app created since {@link #watchPlayers()}. */
    static final List<MediaPlayer> PLAYERS = new ArrayList<>();

    private AudioFlow() {
    }

    /** The URL the stand-in gives for a lesson file of the data ("/files/audio/album/course.mp3"). */
    static String lessonUrl(long albumId, long courseId) {
        return TestBackend.start().rootUrl() + "/files/audio/" + albumId + "/" + courseId + ".mp3";
    }

    /**
     * Records every MediaPlayer the app creates and registers the lessons' media (duration ms,
     * prepared after 100 ms) so the shadow can play them.
     */
    static void watchPlayers(Object... urlAndDuration) {
        PLAYERS.clear();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> PLAYERS.add(player));
        for (int i = 0; i + 1 < urlAndDuration.length; i += 2) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource((String) urlAndDuration[i]),
                    new ShadowMediaPlayer.MediaInfo((Integer) urlAndDuration[i + 1], 100));
        }
    }

    /** The player that is playing url now, or null. */
    static MediaPlayer playing(String url) {
        for (MediaPlayer player : PLAYERS) {
            ShadowMediaPlayer shadow = shadowOf(player);
            if (shadow.getState() == ShadowMediaPlayer.State.STARTED
                    && DataSource.toDataSource(url).equals(shadow.getDataSource())) {
                return player;
            }
        }
        return null;
    }

    /** Whether any player is playing. */
    static boolean anyPlaying() {
        for (MediaPlayer player : PLAYERS) {
            if (shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * Waits until `from` has started a `type` screen (other screens it started on the way, such
     * as the permission prompt, are passed over) and starts it.
     */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        final Intent[] found = new Intent[1];
        AppFlow.await(type.getSimpleName() + " started", () -> {
            Intent intent;
            while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return AppFlow.start(found[0]);
    }

    /**
     * Opens an album's lessons as the album pages do (StudyAudioActivity.startStudyAudioActivity:
     * the mode request first) and waits for its list.
     */
    static StudyAudioActivity openAlbum(Activity from, long albumId) {
        StudyAudioActivity.startStudyAudioActivity(from, albumId);
        StudyAudioActivity study = next(from, StudyAudioActivity.class);
        awaitLessons(study);
        return study;
    }

    /** Waits until the lesson list shows rows and the bottom bar (the last request) is bound. */
    static void awaitLessons(StudyAudioActivity study) {
        ListView list = lessons(study);
        AppFlow.await("the lessons", () -> list.getAdapter() != null && rows(list) > 0
                && (study.findViewById(R.id.study_bottom_root).getVisibility() == View.VISIBLE
                || study.findViewById(R.id.ald_fl_activity_popup).getVisibility() == View.VISIBLE));
    }

    static ListView lessons(Activity study) {
        return (ListView) study.findViewById(R.id.listview);
    }

    /** Rows of a list without its headers and footers. */
    static int rows(ListView list) {
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The row view of a list item (after a layout pass). */
    static View row(ListView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
    }

    /** Taps a list item as the user does. */
    static void tapRow(ListView list, int position) {
        int real = position + list.getHeaderViewsCount();
        list.performItemClick(row(list, position), real, list.getItemIdAtPosition(real));
        AppFlow.idle();
    }
}
