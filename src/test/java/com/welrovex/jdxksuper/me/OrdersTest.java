/*
 * Checks the order list and the exchange screen, both reached from the Me tab. The first test puts
 * one paid album in the store, signs up for two free albums through their course pages, then opens
 * the order list. It compares each row as a "name|price|pay type" string and checks the shape of
 * each row's time. The second test types a code on the exchange screen and expects a refusal toast
 * with the exchange list left empty.
 */
package com.welrovex.jdxksuper.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welrovex.jdxksuper.AppFlow;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.TestBackend;
import com.welrovex.jdxksuper.activity.CourseDetailActivity;
import com.welrovex.jdxksuper.activity.ExchangeActivity;
import com.welrovex.jdxksuper.activity.MainActivity;
import com.welrovex.jdxksuper.activity.StudentOrderActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** K11, K12: my orders and the exchange code, from the Me tab. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

    @BeforeClass
    public static void startBackend() {
        TestBackend.start();
    }

    /** Signs up for a free album on its course page, as the user does. */
    private static void signUp(long albumId) {
        // Opens the course page with an albumId extra and waits for the sign-up label. It taps
        // sign-up, then waits until the study label replaces it, so the enrolment is finished
        // before the caller opens the orders.
        CourseDetailActivity page = AppFlow.start(new Intent(AppFlow.app(), CourseDetailActivity.class)
                .putExtra("albumId", albumId));
        AppFlow.await("the course page", () -> AppFlow.findViewByText(page.getWindow().getDecorView(), "立即报名", true) != null);
        page.findViewById(R.id.tv_common_sign).performClick();
        AppFlow.await("the sign-up", () -> AppFlow.findViewByText(page.getWindow().getDecorView(), "立即学习", true) != null);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void ordersListWhatWasSignedUpForAndBought() {
        // Marking album 101 bought in the store makes it show as a paid order without going
        // through any payment screen.
        TestBackend.store().markBought(10006, "ALBUM", 101);
        MainActivity main = MeFlow.openMeAs("13700000006", "change666");
        signUp(103);
        signUp(104);
        main.findViewById(R.id.fs_tv_order).performClick();
        ListView list = (ListView) AppFlow.startNext(main, StudentOrderActivity.class).findViewById(R.id.listview);
        // Three rows are expected: the two sign-ups plus the seeded purchase.
        AppFlow.await("the orders", () -> MeFlow.rowCount(list) == 3);
        List<String> rows = new ArrayList<>();
        for (View row : MeFlow.rows(list)) {
            // Joining the three fields with "|" lets one assertion check both order and content. A
            // free row ends in an empty pay type, as in "五分钟读懂经济学|免费|".
            rows.add(text(row, R.id.name) + "|" + text(row, R.id.price) + "|" + text(row, R.id.pay_type));
            // Only the shape of the payment time is checked (a date and a time with seconds),
            // because the value depends on when the test runs.
            assertTrue(text(row, R.id.data).matches("支付时间：\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        }
        // Newest first; a free enrolment has no pay type, and the row names only the five it knows.
        assertEquals("[五分钟读懂经济学|免费|, 每日一听：诗词里的四季|免费|, 古代思想十二讲|￥99|]", rows.toString());
    }

    @Test
    public void exchangeShowsTheRefusalOfATypedCode() {
        MainActivity main = MeFlow.openMeAs("13700000006", "change666");
        main.findViewById(R.id.fs_tv_exchange).performClick();
        ExchangeActivity exchange = AppFlow.startNext(main, ExchangeActivity.class);
        ((EditText) exchange.findViewById(R.id.ae_et_code)).setText("VIP-2024-FREE");
        exchange.findViewById(R.id.ae_tv_exchange).performClick();
        // The toast is awaited because the refusal arrives after the request answers. A list count
        // of 0 shows that nothing was added.
        AppFlow.await("the refusal", () -> "兑换码无效".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((ListView) exchange.findViewById(R.id.ae_lv_list)).getCount());
    }
}
