/*
 * Serves a small solid-colour PNG from a loopback HTTP server and opens the big-image screen with
 * that server's address as its "url" extra. It then checks that the decoded bitmap reaching the
 * screen's ImageView has the PNG's size and colour. A fresh server is created on a free port
 * before each test and stopped after it. Its handler counts requests, so the test can also show
 * that the image was fetched exactly once.
 */
package com.welrovex.jdxksuper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;
import com.welrovex.jdxksuper.R;

import org.junit.After;
import org.junit.Before;
import com.welrovex.jdxksuper.TestBackend;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The chat's big-image screen loads the image at its "url" extra through the Glide stand-in
 * ({@code Glide.with(this).load(url).into(bigImage)}):
 * a PNG served over HTTP on loopback ends up, decoded, in the screen's ImageView.
 */
@RunWith(RobolectricTestRunner.class)
public class BigChatImageActivityTest {

    @BeforeClass
    public static void startBackend() {
        TestBackend.start();
    }
    /**
     * A non-square size catches swapped width and height, and a colour with three different
     * channels catches channels decoded in the wrong order.
     */
    private static final int WIDTH = 37;
    private static final int HEIGHT = 23;
    private static final int COLOR = Color.rgb(200, 30, 60);

    private HttpServer server;
    /**
     * Atomic because the handler increments it on the server's dispatcher thread while the test
     * reads it on the test thread.
     */
    private final AtomicInteger requests = new AtomicInteger();

    @Before
    public void startServer() throws Exception {
        Bitmap image = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        image.eraseColor(COLOR);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so decoding gives back COLOR exactly; the centre-pixel assertion
        // depends on that. The quality argument has no effect for PNG.
        image.compress(Bitmap.CompressFormat.PNG, 100, png);
        final byte[] body = png.toByteArray();
        // Port 0 lets the system pick a free port, which the test reads back through getAddress();
        // a backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/chat/photo.png", exchange -> {
            requests.incrementAndGet();
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            // Declaring the exact body length makes a fixed-length response; the headers must be
            // sent before the body stream is written, and closing that stream ends the exchange.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server at once, so no listener is left running into the next
        // test.
        server.stop(0);
    }

    @Test
    public void imageAtTheUrlArrivesInTheImageView() throws Exception {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/chat/photo.png";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BigChatImageActivity.class)
                .putExtra("url", url);
        // setup() drives the activity through its lifecycle to a resumed, visible state, so the
        // load has been requested by the time it returns.
        BigChatImageActivity activity = Robolectric.buildActivity(BigChatImageActivity.class, intent).setup().get();
        ImageView bigImage = (ImageView) activity.findViewById(R.id.abci_image);

        // the load runs on a loader thread and posts its result to the main looper
        long deadline = System.currentTimeMillis() + 10000;
        // Only a BitmapDrawable ends the loop early, so a null or placeholder drawable keeps it
        // polling, for at most 10 s.
        while (!(bigImage.getDrawable() instanceof BitmapDrawable) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        assertTrue("no bitmap in the view: " + bigImage.getDrawable(), bigImage.getDrawable() instanceof BitmapDrawable);
        Bitmap shown = ((BitmapDrawable) bigImage.getDrawable()).getBitmap();
        assertEquals(WIDTH, shown.getWidth());
        assertEquals(HEIGHT, shown.getHeight());
        // Integer division picks the centre pixel (18, 11) of the 37 by 23 image.
        assertEquals(COLOR, shown.getPixel(WIDTH / 2, HEIGHT / 2));
        // Exactly one request shows the image was neither fetched twice nor retried.
        assertEquals(1, requests.get());
    }
}
