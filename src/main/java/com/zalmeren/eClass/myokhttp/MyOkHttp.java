/*
 * Sends multipart uploads and file downloads through one shared OkHttp client and turns each
 * outcome into calls on the given handler. Network work runs on OkHttp's worker threads, and every
 * handler call is wrapped in a Runnable and posted to mHandler, so handlers run on the main looper
 * in the order posted. upload wraps the form in ProgressRequestBody to report send progress and
 * hands the reply to handleResponse, which picks how to parse it by the handler's type. download
 * streams the body into a file and reports read progress. Failures go through postFailure or
 * postDownloadFailure instead of being thrown.
 */
package com.zalmeren.eClass.myokhttp;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.zalmeren.eClass.myokhttp.response.DownloadResponseHandler;
import com.zalmeren.eClass.myokhttp.response.GsonResponseHandler;
import com.zalmeren.eClass.myokhttp.response.IResponseHandler;
import com.zalmeren.eClass.myokhttp.response.JsonResponseHandler;
import com.zalmeren.eClass.myokhttp.response.RawResponseHandler;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * Uploads (multipart form) and downloads over OkHttp. Every callback is delivered on the main
 * thread.
 */
public class MyOkHttp {
    /**
     * Written once under the class lock and read without it; volatile makes a fully built instance
     * visible to threads that skip the lock in get().
     */
    private static volatile MyOkHttp instance;
    /**
     * One client serves every call, so uploads and downloads share its connection pool and its
     * 30/60/120 second connect/read/write timeouts.
     */
    private final OkHttpClient mClient;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private MyOkHttp() {
        mClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS)
                .build();
    }

    public static MyOkHttp get() {
        // Double-checked locking: the outer test skips the lock once the instance exists, and the
        // inner test stops two threads that both saw null from each building a client.
        if (instance == null) {
            synchronized (MyOkHttp.class) {
                if (instance == null) {
                    instance = new MyOkHttp();
                }
            }
        }
        return instance;
    }

    /**
     * Posts the params and files (each under its map key, which is also its file name) as a
     * multipart form; the request is tagged with the context.
     */
    public void upload(Object context, String url, Map<String, String> params, Map<String, File> files,
                       final IResponseHandler responseHandler) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // A null value is sent as an empty string, so null never reaches the part builder.
                builder.addFormDataPart(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        if (files != null) {
            for (Map.Entry<String, File> entry : files.entrySet()) {
                // The type is guessed from the real file's extension (photo.jpg gives image/jpeg),
                // and an unknown extension falls back to application/octet-stream; the map key,
                // not the file name, becomes both the part name and its filename.
                String mime = URLConnection.guessContentTypeFromName(entry.getValue().getName());
                builder.addFormDataPart(entry.getKey(), entry.getKey(), RequestBody.create(
                        MediaType.parse(mime == null ? "application/octet-stream" : mime), entry.getValue()));
            }
        }
        // The multipart body is wrapped so that each write to the connection reports upload
        // progress to the same handler that later gets the result.
        Request request = new Request.Builder()
                .url(url)
                .tag(context)
                .post(new ProgressRequestBody(builder.build(), responseHandler))
                .build();
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A connection or I/O failure has no HTTP status, so 0 is passed as the code.
                postFailure(responseHandler, 0, "fail status=" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                handleResponse(response, responseHandler);
            }
        });
    }

    /**
     * Reads the whole body as text first and closes the response in finally, so it is released on
     * every path. Only then is the status checked, so a non-2xx reply is reported with its code;
     * 404 gives "fail status=404".
     */
    private void handleResponse(Response response, final IResponseHandler responseHandler) {
        final int code = response.code();
        ResponseBody body = response.body();
        final String text;
        try {
            text = body == null ? "" : body.string();
        } catch (IOException e) {
            postFailure(responseHandler, code, "fail read response body");
            return;
        } finally {
            response.close();
        }
        if (!response.isSuccessful()) {
            postFailure(responseHandler, code, "fail status=" + code);
            return;
        }
        try {
            // Parsing runs here on the worker thread and only the parsed result is posted; a body
            // that Gson or JSONObject cannot parse lands in the catch and becomes a failure
            // carrying the HTTP code.
            if (responseHandler instanceof GsonResponseHandler) {
                final GsonResponseHandler handler = (GsonResponseHandler) responseHandler;
                // getType() is the type argument captured by the handler subclass, so Gson builds
                // that class, for example UploadFileResult.
                final Object result = new Gson().fromJson(text, handler.getType());
                mHandler.post(new Runnable() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public void run() {
                        handler.onSuccess(code, result);
                    }
                });
            } else if (responseHandler instanceof JsonResponseHandler) {
                final JSONObject result = new JSONObject(text);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ((JsonResponseHandler) responseHandler).onSuccess(code, result);
                    }
                });
            } else if (responseHandler instanceof RawResponseHandler) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ((RawResponseHandler) responseHandler).onSuccess(code, text);
                    }
                });
            }
        } catch (Exception e) {
            postFailure(responseHandler, code, "fail parse response body");
        }
    }

    /**
     * All upload failure reporting funnels through here, so onFailure runs on the main thread
     * whatever thread hit the error.
     */
    private void postFailure(final IResponseHandler responseHandler, final int code, final String msg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                responseHandler.onFailure(code, msg);
            }
        });
    }

    /**
     * Downloads the url into fileDir/fileName (the folder is made when missing).
     */
    public void download(String url, final String fileDir, final String fileName,
                         final DownloadResponseHandler downloadResponseHandler) {
        Request request = new Request.Builder().url(url).build();
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postDownloadFailure(downloadResponseHandler, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                // A failed status or a missing body is reported without creating the folder or the
                // file, and the response is closed first to free the connection.
                if (!response.isSuccessful() || response.body() == null) {
                    response.close();
                    postDownloadFailure(downloadResponseHandler, "fail status=" + response.code());
                    return;
                }
                File dir = new File(fileDir);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                final File file = new File(dir, fileName);
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    ResponseBody body = response.body();
                    // contentLength() is -1 when the server sent no length, and that value goes to
                    // onProgress as total unchanged.
                    final long total = body.contentLength();
                    is = body.byteStream();
                    fos = new FileOutputStream(file);
                    byte[] buf = new byte[8192];
                    long progress = 0;
                    int len;
                    // Each read of up to 8192 bytes posts one progress call with the running
                    // count; a 20000-byte body read in full chunks posts 8192, 16384, then 20000.
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        progress += len;
                        final long current = progress;
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                downloadResponseHandler.onProgress(current, total);
                            }
                        });
                    }
                    fos.flush();
                } catch (IOException e) {
                    // The return skips onFinish, but finally still closes both streams and the
                    // response first; a partly written file stays on disk.
                    postDownloadFailure(downloadResponseHandler, e.getMessage());
                    return;
                } finally {
                    try {
                        if (is != null) {
                            is.close();
                        }
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    response.close();
                }
                // Posted after the progress runnables from the same thread, so on the main looper
                // onFinish comes after the last progress call.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        downloadResponseHandler.onFinish(file);
                    }
                });
            }
        });
    }

    private void postDownloadFailure(final DownloadResponseHandler handler, final String msg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.onFailure(msg);
            }
        });
    }

    /**
     * Reports the bytes written of a request body to the handler's onProgress.
     */
    private class ProgressRequestBody extends RequestBody {
        private final RequestBody mBody;
        private final IResponseHandler mHandlerOfProgress;

        ProgressRequestBody(RequestBody body, IResponseHandler handler) {
            mBody = body;
            mHandlerOfProgress = handler;
        }

        @Override
        public MediaType contentType() {
            return mBody.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return mBody.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // total is read once per write pass from the wrapped body and sent with every progress
            // call.
            final long total = contentLength();
            // A fresh counting sink is made on each writeTo, so if OkHttp writes the body again
            // the count restarts at zero.
            BufferedSink bufferedSink = Okio.buffer(new ForwardingSink(sink) {
                long written = 0;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    // Bytes are passed on before they are counted, so the reported count never
                    // exceeds what reached the underlying sink.
                    super.write(source, byteCount);
                    written += byteCount;
                    final long current = written;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mHandlerOfProgress.onProgress(current, total);
                        }
                    });
                }
            });
            mBody.writeTo(bufferedSink);
            // The buffer holds bytes until it is flushed; without this the tail of the body could
            // stay in it and never reach the sink or the progress count.
            bufferedSink.flush();
        }
    }
}
