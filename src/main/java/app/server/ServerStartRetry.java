/*
 * Builds an HTTP server around AssetRequestHandler and keeps trying to start it on the
 * controller's port. Between failed attempts it calls tryStart and waits for a growing delay. The
 * delay lives on the shared controller and is reset when the loop ends.
 */
package app.server;

import android.util.Log;

import http.HttpServer;

/**
 * Starts the local server, retrying with a growing delay until it is running.
 */
class ServerStartRetry implements Runnable {
  final ServerController controller;

  ServerStartRetry(ServerController controller) {
    this.controller = controller;
  }

  @Override
  public void run() {
    controller.server = new HttpServer(new AssetRequestHandler(controller.context));
    // start is evaluated before the delay check, so one last attempt follows the final wait.
    while (!controller.server.start(controller.port) &&
           controller.retryDelay < 255000L) {
      try {
        controller.tryStart();
        // Exponential backoff
        controller.retryDelay = (controller.retryDelay * 2) + 1000L;
        Thread.sleep(controller.retryDelay);
      } catch (InterruptedException fail) {
        Log.e("LocalServer", "error " +  fail.getMessage());
        // Restores the interrupt flag that sleep cleared, so the caller can still see it.
        Thread.currentThread().interrupt();
        break;
      }
    }

    controller.retryDelay = 0L;
  }
}
