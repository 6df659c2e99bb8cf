package com.welrovex.jdxksuper.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welrovex.jdxksuper.AppFlow;
import com.welrovex.jdxksuper.TestBackend;
import com.welrovex.jdxksuper.manager.ApiClient;
import com.welrovex.jdxksuper.net.data.GetStudentOrder;
import com.welrovex.jdxksuper.net.data.PostExchangeData;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * K11, K12: no screen shows the order history or redeems a code; ApiClient's calls for them are
 * answered: the history lists what was bought, and no exchange code is valid.
 */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

    @BeforeClass
    public static void startBackend() {
        TestBackend.start();
    }

    @Test
    public void historyListsPurchasesAndNoExchangeCodeIsValid() throws Exception {
        TestBackend.store().markBought(10006, "ALBUM", 101);
        AppFlow.launchMain();
        AppFlow.loginAs("13700000006", "change666");

        Object[] history = new Object[1];
        ApiClient.getInstance().getOrderHistory(new GetStudentOrder(),
                (request, code, message, response) -> history[0] = code == 0 ? response.data : message);
        AppFlow.await("the order history", () -> history[0] != null);
        boolean listed = false;
        for (GetStudentOrder.GetStudentOrderData.DataBean order : ((GetStudentOrder.GetStudentOrderData) history[0]).data) {
            listed |= "古代思想十二讲".equals(order.title) && order.amount == 9900 && order.payTime > 0;
        }
        assertTrue(listed);

        PostExchangeData exchange = new PostExchangeData();
        exchange.jsonObject = new JSONObject().put("code", "VIP-2024-FREE");
        String[] answer = new String[1];
        ApiClient.getInstance().exchange(exchange, (request, code, message, response) -> answer[0] = code + " " + message);
        AppFlow.await("the exchange answer", () -> answer[0] != null);
        assertEquals(server.ApiError.FAILED + " 兑换码无效", answer[0]);
    }
}
