/*
 * Tests search from the home page's search bar. openSearch clears saved history, launches the main
 * screen, drains the activities it started, opens SearchActivity and waits for hot words. The
 * search helper types a query, fires the keyboard search action and waits for results or the empty
 * page. rows and texts read lists through their adapters, tapRow clicks the first row showing a
 * text, and started checks which activity was launched next. The tests cover suggestions and
 * grouped results, the "more" page for one type, refusal of a blank query, and history together
 * with empty results and the login needed for a book.
 */
package com.welrovex.jdxksuper.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.welrovex.jdxksuper.AppFlow;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.TestBackend;
import com.welrovex.jdxksuper.activity.CourseDetailActivity;
import com.welrovex.jdxksuper.activity.LiveDetailActivity;
import com.welrovex.jdxksuper.activity.LoginFirstActivity;
import com.welrovex.jdxksuper.activity.MainActivity;
import com.welrovex.jdxksuper.activity.SearchActivity;
import com.welrovex.jdxksuper.activity.SearchAllActivity;
import com.welrovex.jdxksuper.activity.VideoIntroduceActivity;
import com.welrovex.jdxksuper.manager.SearchHistoryManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Jobs C1–C2: search from the home page's search bar (hot words, suggestions, history, results
 * grouped by type) and all results of one type; the stand-in searches the data's titles and
 * authors.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @BeforeClass
    public static void startBackend() {
        TestBackend.start();
    }

    /** The home page's search bar opens search; its hot words have loaded. */
    static SearchActivity openSearch() {
        // Clearing the history first keeps words from earlier tests out of the history assertions.
        SearchHistoryManager.getInstance().clearHistory();
        MainActivity main = AppFlow.launchMain();
        // Activities queued by launching the main screen are drained, so that started() later sees
        // only what the test itself causes.
        while (AppFlow.nextStartedActivity() != null) {
            AppFlow.idle();
        }
        main.findViewById(R.id.home_header_ll_search).performClick();
        SearchActivity search = AppFlow.startNext(main, SearchActivity.class);
        AppFlow.await("the hot words", () -> ((ViewGroup) search.findViewById(R.id.as_tagview_hot)).getChildCount() > 0);
        return search;
    }

    /** The rows of a list's adapter, each as its adapter builds it. */
    static List<View> rows(ListView list) {
        // Passing a null convertView makes the adapter build a fresh view for every position,
        // including rows not yet laid out on screen.
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(list.getAdapter().getView(i, null, list));
        }
        return rows;
    }

    static List<String> texts(ListView list) {
        List<String> texts = new ArrayList<>();
        for (View row : rows(list)) {
            // All rows' texts are flattened into one ordered list, which the assertions compare as
            // a whole.
            texts.addAll(AppFlow.texts(row));
        }
        return texts;
    }

    /** Types a query and searches from the keyboard; waits for the results (or the empty page). */
    static ListView search(SearchActivity search, String query) {
        ((EditText) search.findViewById(R.id.as_et_search_content)).setText(query);
        ((EditText) search.findViewById(R.id.as_et_search_content)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView results = (ListView) search.findViewById(R.id.as_search_listview);
        // The loading dialog shows until the answer is bound (earlier results may still be shown).
        Dialog loading = ShadowDialog.getLatestDialog();
        AppFlow.await("results for " + query, () -> !loading.isShowing() && (results.getVisibility() == View.VISIBLE
                || search.findViewById(R.id.as_layout_search_empty).getVisibility() == View.VISIBLE));
        return results;
    }

    static void tapRow(ListView list, String text) {
        List<View> rows = rows(list);
        for (int i = 0; i < rows.size(); i++) {
            if (AppFlow.findViewByText(rows.get(i), text, true) != null) {
                // The adapter position serves as both the position and the id of the click.
                list.performItemClick(rows.get(i), i, i);
                return;
            }
        }
        // Failing here names the missing text instead of leaving a later assertion to fail
        // unclearly.
        throw new AssertionError("no row shows " + text);
    }

    static Intent started(Class<?> type) {
        // nextStartedActivity takes the intent off the queue; a null gives a message naming the
        // expected screen.
        Intent intent = AppFlow.nextStartedActivity();
        assertNotNull("nothing was started, expected " + type.getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void hotWordsSuggestionsAndGroupedResultsOpenTheItem() {
        SearchActivity search = openSearch();
        assertEquals(Arrays.asList("热门搜索", "哲学", "中国历史", "诗词", "经济学", "人类简史"),
                AppFlow.texts(search.findViewById(R.id.as_layout_search_hot)));

        ((EditText) search.findViewById(R.id.as_et_search_content)).setText("哲学");
        // The clock is moved 300 ms forward after typing, because the suggestion list only appears
        // once that time has passed.
        AppFlow.advance(300);
        ListView suggestions = (ListView) search.findViewById(R.id.as_listview_suggest);
        AppFlow.await("the suggestions", () -> suggestions.getVisibility() == View.VISIBLE);
        assertEquals(Arrays.asList("哲学的慰藉：西方哲学简史", "哲学夜谈：什么是幸福", "哲学入门从这里开始"), texts(suggestions));
        // Tapping the second suggestion searches that title. Its single live-course result must
        // start LiveDetailActivity with liveId 302.
        rows(suggestions).get(1).performClick();

        ListView results = (ListView) search.findViewById(R.id.as_search_listview);
        AppFlow.await("the results", () -> results.getVisibility() == View.VISIBLE);
        assertEquals(Arrays.asList("直播课", "哲学夜谈：什么是幸福", "直播课"), texts(results));
        tapRow(results, "哲学夜谈：什么是幸福");
        assertEquals(302, started(LiveDetailActivity.class).getLongExtra("liveId", 0));

        // The same word searched from the keyboard yields three groups (course, live, article),
        // each holding one result.
        search(search, "哲学");
        assertEquals(Arrays.asList("课程", "哲学的慰藉：西方哲学简史", "课程", "直播课", "哲学夜谈：什么是幸福", "直播课",
                "文章", "哲学入门从这里开始", "文章"), texts(results));
        tapRow(results, "哲学的慰藉：西方哲学简史");
        assertEquals(105, started(CourseDetailActivity.class).getLongExtra("albumId", 0));
    }

    @Test
    public void moreListsAllResultsOfThatType() {
        SearchActivity search = openSearch();
        ListView results = search(search, "史");
        // Three of a group are shown, "查看更多" leads to the rest.
        assertEquals(Arrays.asList("课程", "查看更多", "世界史入门", "课程", "哲学的慰藉：西方哲学简史", "课程", "中国通史精讲", "课程",
                "听好书", "人类简史", "听好书", "文章", "一周书单：历史的温度", "文章"), texts(results));
        // "More" on the first group's header must start SearchAllActivity with type album and the
        // typed query as prefix.
        rows(results).get(0).findViewById(R.id.isrt_tv_more).performClick();
        Intent intent = started(SearchAllActivity.class);
        assertEquals("album", intent.getStringExtra("type"));
        assertEquals("史", intent.getStringExtra("prefix"));

        SearchAllActivity all = AppFlow.start(intent);
        ListView list = (ListView) all.findViewById(R.id.listview);
        // The rows are read once the list has laid them out, not only once its adapter holds them.
        AppFlow.await("all results", () -> AppFlow.texts(all.getWindow().getDecorView()).containsAll(Arrays.asList(
                "课程", "世界史入门", "哲学的慰藉：西方哲学简史", "中国通史精讲", "艺术史十五讲（视频）", "视频课")));
        tapRow(list, "艺术史十五讲（视频）");
        // The video course found on the "more" page opens its intro screen with videoId 201.
        assertEquals(201, started(VideoIntroduceActivity.class).getLongExtra("videoId", 0));
    }

    @Test
    public void blankQueryIsRefused() {
        SearchActivity search = openSearch();
        EditText field = (EditText) search.findViewById(R.id.as_et_search_content);
        View button = search.findViewById(R.id.as_tv_search);
        // The search button is not clickable while the field is empty or holds only spaces; one
        // real character makes it clickable.
        assertFalse(button.isClickable());
        field.setText("   ");
        assertFalse(button.isClickable());
        int searches = TestBackend.store().table("searches").size();
        // Searching a blank query from the keyboard clears the field, adds no row to the searches
        // table, keeps results hidden and leaves the hot words shown.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppFlow.settle(500);
        assertEquals("", field.getText().toString());
        assertEquals(searches, TestBackend.store().table("searches").size());
        assertEquals(View.GONE, search.findViewById(R.id.as_search_listview).getVisibility());
        assertEquals(View.VISIBLE, search.findViewById(R.id.as_layout_search_hot).getVisibility());
        field.setText("诗");
        assertTrue(button.isClickable());
    }

    @Test
    public void historyKeepsWordsNoMatchShowsTheEmptyPageAndBooksNeedALogin() {
        // Logged out, so tapping a book result must start LoginFirstActivity instead of the book.
        AppFlow.logout();
        SearchActivity search = openSearch();
        ((ViewGroup) search.findViewById(R.id.as_tagview_hot)).getChildAt(4).performClick();
        ListView results = (ListView) search.findViewById(R.id.as_search_listview);
        AppFlow.await("the results", () -> results.getVisibility() == View.VISIBLE);
        tapRow(results, "人类简史");
        started(LoginFirstActivity.class);

        search(search, "量子力学");
        assertEquals(View.VISIBLE, search.findViewById(R.id.as_layout_search_empty).getVisibility());
        assertEquals(View.GONE, results.getVisibility());

        // A tap on the field shows the history, newest first; a word searches again.
        search.findViewById(R.id.as_et_search_content).performClick();
        ViewGroup history = (ViewGroup) search.findViewById(R.id.as_layout_history);
        assertEquals(View.VISIBLE, history.getVisibility());
        // The history lists newest first: the empty-result word, then the earlier one.
        assertEquals(Arrays.asList("量子力学", "人类简史"), AppFlow.texts(history));
        // Tapping the second, older word searches it again and puts it back into the field.
        history.getChildAt(1).findViewById(R.id.text_history_word).performClick();
        AppFlow.await("the results", () -> results.getVisibility() == View.VISIBLE);
        assertEquals("人类简史", ((EditText) search.findViewById(R.id.as_et_search_content)).getText().toString());

        // Clearing asks first.
        search.findViewById(R.id.as_iv_delete_search_history).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Confirming the dialog hides the history and empties SearchHistoryManager.
        dialog.findViewById(R.id.sure).performClick();
        assertEquals(View.GONE, history.getVisibility());
        assertTrue(SearchHistoryManager.getInstance().getHistory().isEmpty());
    }
}
