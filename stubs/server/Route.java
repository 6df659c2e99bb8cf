// Part of the backend stand-in (see BackendServer): one endpoint's handler.
package server;

/**
 * Answers one endpoint. The returned value becomes the envelope's "data" (a Json map or list;
 * null leaves "data" out); throw ApiError for a failure code. Routes run one at a time (the server
 * holds the Store's lock), so they may read and change the Store freely.
 */
public interface Route {
    Object handle(Req req) throws Exception;
}
