package http;

/**
 * Replacement for the small HTTP server library: what the server tells about each connection.
 * onAccept when a client connects, onRequest once its request is read, onError when onRequest
 * fails.
 */
public interface ConnectionHandler {
    void onAccept(Connection connection);

    void onRequest(Connection connection) throws Exception;

    void onError(Connection connection, Exception e);
}
