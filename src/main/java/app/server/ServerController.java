package app.server;

import android.content.Context;

import http.HttpServer;

/**
 * Holds the local server's state for ServerStartRetry: the context whose assets it serves, the
 * port, the current retry delay and the server itself.
 */
class ServerController {
  final Context context;
  final int port;
  long retryDelay = 0L;
  HttpServer server;

  ServerController(Context context, int port) {
    this.context = context;
    this.port = port;
  }

  /**
   * Gets ready for the next start attempt: frees whatever the failed attempt left bound.
   */
  void tryStart() {
    if (server != null) {
      server.stop();
    }
  }
}
