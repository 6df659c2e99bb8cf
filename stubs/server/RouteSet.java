// Part of the backend stand-in (see BackendServer): the routes of one area of the app.
package server;

/**
 * One area's endpoints (StartRoutes, HomeRoutes, ...). BackendServer.areas() lists every set; a
 * set registers its routes on the Router once, at server start.
 */
public interface RouteSet {
    void register(Router router);
}
