/*
 * Contract for code that fills a Response from a Request.
 */
package app.server;

import http.Request;
import http.Response;

public interface RequestHandler {
  void handle(Request request, Response response);
}
