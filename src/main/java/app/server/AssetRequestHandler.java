/*
 * Serves files named by the request URI through StaticFileServer, rejecting any path whose raw or
 * once-decoded form contains a ".." segment with a 404. Every reply, including rejections, carries
 * a wildcard CORS header, and handler errors are answered with a bare 500.
 */
package app.server;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import http.Connection;
import http.ConnectionHandler;
import http.Request;
import http.Response;

class AssetRequestHandler implements ConnectionHandler {
  private Context context;

  public AssetRequestHandler(Context context) {
    this.context = context;
  }

  @Override
  public void onRequest(Connection context) throws Exception {
    Response res = new Response();
    Request req = context.getRequest();

    if (req != null) {
      String fileName = req.get("URI");

      if (fileName != null) {
        // Strip the leading slash
        fileName = fileName.substring(1, fileName.length());
        if (staysInBase(fileName)) {
          res.setContentType("text/plain");
          new StaticFileServer(this.context).serve(fileName, req, res);
        } else {
          res.setStatus(404);
        }
      }
    }

    res.getHeaders().put("Access-Control-Allow-Origin", "*");
    context.send(res);
  }

  private static boolean staysInBase(String path) {
    if (hasParentSegment(path)) {
      return false;
    }
    try {
      // Checking after one decode catches encoded parent segments: "a/%2e%2e/b" decodes to
      // "a/../b" and is refused.
      return !hasParentSegment(URLDecoder.decode(path, "UTF-8"));
    } catch (IllegalArgumentException | UnsupportedEncodingException e) {
      // Undecodable input is accepted only if it has no escape at all, so a malformed escape is
      // never served.
      return path.indexOf('%') < 0;
    }
  }

  private static boolean hasParentSegment(String path) {
    // Both separators count, so "a\\..\\b" is caught as well as "a/../b".
    for (String segment : path.split("[/\\\\]")) {
      if (segment.equals("..")) {
        return true;
      }
    }
    return false;
  }

  @Override
  public void onAccept(Connection context) {
    context.setTimeout(0L);
  }

  @Override
  public void onError(Connection context, Exception e) {
    Response res = new Response();
    res.setStatus(500);
    context.send(res);
  }
}
