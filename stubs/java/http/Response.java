package http;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Replacement for the small HTTP server library: a response, status 200 with no body until set.
 */
public class Response {

    private int status = 200;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private byte[] body = new byte[0];

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public void setContentType(String contentType) {
        headers.put("Content-Type", contentType);
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    public byte[] getBody() {
        return body;
    }
}
