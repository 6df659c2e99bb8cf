package com.welrovex.jdxksuper;

import com.welrovex.jdxkcompoents.CompoentsConfig;
import com.welrovex.jdxksuper.global.UserSession;
import com.welrovex.jdxksuper.manager.ApiClient;

import server.BackendServer;
import server.Store;

import java.io.IOException;

/**
 * The backend stand-in (stubs/server) for tests: one server per JVM (per Robolectric sandbox, whose
 * class loader holds the app's static state), started on the first call on a free loopback port
 * with the shipped data file (or the one named by the system property jdxk.data.file). Call
 * start() in a test's @BeforeClass, before any app class is used: ApiClient fixes its URLs when it
 * is first used, so the system properties jdxk.api.base, jdxk.upload.url and jdxk.compoents.base
 * are set here first.
 * Tests change the server's state only through store() (e.g. store().markBought(userId, albumId)).
 */
public final class TestBackend {

    private static BackendServer server;

    private TestBackend() {
    }

    /** Starts the server if it is not running yet and points the app at it. */
    public static synchronized BackendServer start() {
        if (server == null) {
            try {
                server = BackendServer.start(0, System.getProperty("jdxk.data.file", BackendServer.DEFAULT_DATA_FILE));
            } catch (IOException e) {
                throw new IllegalStateException("the backend stand-in did not start", e);
            }
            System.setProperty("jdxk.api.base", server.baseUrl());
            System.setProperty("jdxk.upload.url", server.uploadUrl());
            // The component library's requests (CompoentsConfig.REQUEST_URL) go to the same API base.
            System.setProperty("jdxk.compoents.base", server.baseUrl());
            CompoentsConfig.REQUEST_URL = server.baseUrl();
            // UserSession may have been loaded already (its base URL then is the old one); ApiClient
            // reads it when first used.
            UserSession.baseUrl = server.baseUrl();
        }
        if (!ApiClient.tokenUrl.startsWith(server.baseUrl() + "/")) {
            throw new IllegalStateException("ApiClient was used before TestBackend.start(): its URLs point at "
                    + ApiClient.tokenUrl);
        }
        return server;
    }

    /** The server's data and state (started if needed). */
    public static Store store() {
        return start().store();
    }

    /** The API base URL (started if needed). */
    public static String baseUrl() {
        return start().baseUrl();
    }
}
