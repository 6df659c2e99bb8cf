package com.welrovex.jdxksuper.ideas;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.tencent.smtt.sdk.WebView;
import com.welrovex.jdxksuper.AppFlow;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.activity.BrowseActivity;
import com.welrovex.jdxksuper.activity.MainActivity;
import com.welrovex.jdxksuper.activity.MyOpinionsActivity;
import com.welrovex.jdxksuper.activity.PunchActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The ways into this area's screens that its tests share, through the app's own views. */
final class IdeasFlow {

    private IdeasFlow() {
    }

    /** Me tab → "我的想法", once the list has rows. */
    static MyOpinionsActivity openMyIdeas(MainActivity main) {
        ((ViewGroup) main.findViewById(R.id.bottom_bar)).getChildAt(2).performClick();
        AppFlow.idle();
        main.findViewById(R.id.fs_tv_ideas).performClick();
        MyOpinionsActivity mine = AppFlow.startNext(main, MyOpinionsActivity.class);
        awaitRows(mine, 1);
        return mine;
    }

    /** Taps the row of my ideas showing text: its lesson opens (BrowseActivity), bottom bar loaded. */
    static BrowseActivity openLesson(MyOpinionsActivity mine, String text) {
        ListView list = (ListView) mine.findViewById(R.id.listview);
        int position = position(list, text);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        BrowseActivity lesson = AppFlow.startNext(mine, BrowseActivity.class);
        AppFlow.await("the lesson's comment bar", () -> lesson.findViewById(R.id.ab_liuyan_all).isShown()
                || lesson.findViewById(R.id.ab_daka_all).isShown());
        return lesson;
    }

    /** The lesson's "all comments" link (留言 or 打卡 bar) → the wall, once loaded. */
    static PunchActivity openWall(BrowseActivity lesson) {
        View all = lesson.findViewById(R.id.ab_liuyan_all).isShown()
                ? lesson.findViewById(R.id.ab_liuyan_all) : lesson.findViewById(R.id.ab_daka_all);
        all.performClick();
        PunchActivity wall = AppFlow.startNext(lesson, PunchActivity.class);
        awaitRows(wall, 1);
        return wall;
    }

    /**
     * Runs a call of the lesson page's script into the app: the page's prompt
     * "jsbridge://{module, method, args}" as the web view hands it to the page's chrome client.
     * A function argument is given as a String starting with "fn:".
     */
    static void pageCall(BrowseActivity lesson, String method, Object... args) throws Exception {
        JSONArray list = new JSONArray();
        for (Object arg : args) {
            if (arg instanceof String && ((String) arg).startsWith("fn:")) {
                list.put(new JSONObject().put("__callback", ((String) arg).substring(3)));
            } else {
                list.put(arg);
            }
        }
        String call = new JSONObject().put("module", "service").put("method", method).put("args", list).toString();
        WebView web = (WebView) lesson.findViewById(R.id.browserview);
        web.getWebChromeClient().onJsPrompt(web, web.getUrl(), "jsbridge://" + call, "", null);
        AppFlow.idle();
    }

    /** Waits until the screen's list holds at least n rows of data. */
    static void awaitRows(Activity screen, int n) {
        AppFlow.await(n + " rows in " + screen.getClass().getSimpleName(), () -> dataRows(screen) >= n);
    }

    static int dataRows(Activity screen) {
        ListView list = (ListView) screen.findViewById(R.id.listview);
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The list position of the row showing text, or -1. */
    static int position(ListView list, String text) {
        ListAdapter adapter = list.getAdapter();
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            if (AppFlow.findViewByText(adapter.getView(i, null, list), text, true) != null) {
                return i;
            }
        }
        return -1;
    }

    /** The row showing text as the list draws it now (bound fresh, its taps act on that row). */
    static View row(ListView list, String text) {
        int position = position(list, text);
        if (position < 0) {
            throw new AssertionError("no row shows " + text);
        }
        return list.getAdapter().getView(position, null, list);
    }

    static View row(Activity screen, String text) {
        return row((ListView) screen.findViewById(R.id.listview), text);
    }

    static boolean hasRow(Activity screen, String text) {
        return position((ListView) screen.findViewById(R.id.listview), text) >= 0;
    }

    /** The dialog on top (AppFlow.topDialog), which must be showing. */
    static Dialog dialog() {
        AppFlow.idle();
        return AppFlow.topDialog();
    }

    /** The text of the latest toast, also when it shows a view of its own. */
    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        if (toast.getView() != null) {
            List<String> texts = AppFlow.texts(toast.getView());
            return texts.isEmpty() ? "" : String.join(" ", texts);
        }
        return ShadowToast.getTextOfLatestToast();
    }
}
