/*
 * Calls ApiClient directly, with no screen, and checks that a GET and a JSON POST each come back
 * parsed into their response beans. Each test hands ApiClient a listener that copies what it
 * receives into an Answer. Answer.await then spins the main looper until the listener has run,
 * failing after 20 seconds. Only after that does the test read the code, message and bean.
 */
package com.welrovex.jdxksuper.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welrovex.jdxksuper.TestBackend;
import com.welrovex.jdxksuper.net.BaseRequest;
import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponse;
import com.welrovex.jdxksuper.net.data.DoLoginData;
import com.welrovex.jdxksuper.net.data.GetIndexTabV4;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The path every job rests on: an ApiClient method sends its request over Volley to the base URL
 * (the backend stand-in, through the jdxk.api.base property), the envelope's data is parsed into
 * the response bean the request data names, and the bean reaches the listener.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    /**
     * ApiClient's requests go to the test backend, so it has to be running before either test
     * sends one.
     */
    @BeforeClass
    public static void startBackend() {
        TestBackend.start();
    }

    @Test
    public void getIsParsedIntoTheResponseBean() throws Exception {
        // The listener runs on another thread, so its results go through Answer rather than
        // locals.
        final Answer<GetIndexTabV4.IndexTabV3Data> answer = new Answer<>();
        ApiClient.getInstance().getIndexTabs(new GetIndexTabV4(),
                new BaseRequest.BaseResponseListener<GetIndexTabV4.IndexTabV3Data>() {
                    @Override
                    public void onResponse(BaseRequestData request, int statusCode, String errorMsg,
                                           BaseResponse<GetIndexTabV4.IndexTabV3Data> response) {
                        answer.set(request, statusCode, errorMsg, response);
                    }
                });
        // Blocks until the listener has run; the assertions below would otherwise read empty
        // fields.
        answer.await();

        // Code 0 is success; on failure, the server's message becomes the assertion message.
        assertEquals(answer.message, 0, answer.code);
        GetIndexTabV4.IndexTabV3Data tabs = answer.response.get().data;
        // The backend's data has seven home tabs, the first named 推荐 with type INDEX.
        assertEquals(7, tabs.list.size());
        assertEquals("推荐", tabs.list.get(0).name);
        assertEquals("INDEX", tabs.list.get(0).type);
    }

    @Test
    public void jsonPostIsParsedIntoTheResponseBean() throws Exception {
        DoLoginData data = new DoLoginData();
        data.phone = "13800000001";
        data.password = "study123";
        // Called once phone and password are set, so the parameters it builds include both.
        data.toParams();
        final Answer<DoLoginData.LoginData> answer = new Answer<>();
        ApiClient.getInstance().login(data, new BaseRequest.BaseResponseListener<DoLoginData.LoginData>() {
            @Override
            public void onResponse(BaseRequestData request, int statusCode, String errorMsg,
                                   BaseResponse<DoLoginData.LoginData> response) {
                answer.set(request, statusCode, errorMsg, response);
            }
        });
        answer.await();

        assertEquals(answer.message, 0, answer.code);
        // Identity, not equality: the listener receives the very data object passed to login.
        assertTrue(answer.request == data);
        DoLoginData.LoginData login = answer.response.get().data;
        // Any positive uid and non-empty token count; the exact values depend on the backend's
        // data.
        assertTrue(login.uid > 0);
        assertTrue(login.token.length() > 0);
    }

    /**
     * What a listener received. Volley calls it on its own threads, so the main looper is idled
     * while waiting (the request classes post to it, too).
     */
    private static class Answer<T> {
        /**
         * Written on Volley's thread and read on the test thread, hence the atomic reference and
         * the volatile fields.
         */
        final AtomicReference<BaseResponse<T>> response = new AtomicReference<>();
        volatile boolean called;
        volatile BaseRequestData request;
        /**
         * Starts at Integer.MIN_VALUE, so a listener that never ran can't pass the "code is 0"
         * check.
         */
        volatile int code = Integer.MIN_VALUE;
        volatile String message;

        /**
         * called is set last; once await sees it true, the volatile write order makes the other
         * fields visible too.
         */
        void set(BaseRequestData request, int code, String message, BaseResponse<T> response) {
            this.request = request;
            this.code = code;
            this.message = message;
            this.response.set(response);
            this.called = true;
        }

        void await() throws InterruptedException {
            // A 20-second limit keeps a lost response from hanging the test.
            long deadline = System.currentTimeMillis() + 20000;
            while (!called && System.currentTimeMillis() < deadline) {
                // The request classes post to the main looper, so it is idled on each 20 ms round,
                // or the callback could wait forever.
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
            // One last idle runs whatever was posted after the listener returned, before the test
            // asserts.
            ShadowLooper.idleMainLooper();
            assertTrue("the listener was not called", called);
        }
    }
}
