package app.server;

import android.content.Context;
import android.webkit.MimeTypeMap;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;

import http.Request;
import http.Response;

/**
 * Serves one file from the app's assets: its bytes as the body, its type from the extension (the
 * type already set stays when the extension is unknown), 404 when there is no such asset.
 */
class StaticFileServer {
  private final Context context;

  StaticFileServer(Context context) {
    this.context = context;
  }

  void serve(String fileName, Request request, Response response) throws IOException {
    String name = URLDecoder.decode(fileName, "UTF-8");
    InputStream in;
    try {
      in = context.getAssets().open(name);
    } catch (FileNotFoundException e) {
      response.setStatus(404);
      return;
    }
    try {
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      byte[] buf = new byte[8192];
      for (int n; (n = in.read(buf)) != -1; ) {
        body.write(buf, 0, n);
      }
      response.setBody(body.toByteArray());
    } finally {
      in.close();
    }
    int dot = name.lastIndexOf('.');
    String type = dot < 0 ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
    if (type != null) {
      response.setContentType(type);
    }
  }
}
