package http;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Replacement for the small HTTP server library: one client connection, one request and one
 * response (HTTP/1.0 style: the connection closes after the response).
 */
public class Connection {

    private final Socket socket;
    private Request request;

    Connection(Socket socket) {
        this.socket = socket;
    }

    /** Read timeout in milliseconds; 0 waits for ever. */
    public void setTimeout(long millis) {
        try {
            socket.setSoTimeout((int) millis);
        } catch (IOException ignored) {
        }
    }

    public Request getRequest() {
        return request;
    }

    /** Reads the request line and headers; false when the client sent no request line. */
    boolean readRequest() throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
        String line = reader.readLine();
        if (line == null || line.isEmpty()) {
            return false;
        }
        Request req = new Request();
        String[] parts = line.split(" ");
        req.put("METHOD", parts[0]);
        if (parts.length > 1) {
            String target = parts[1];
            int q = target.indexOf('?');
            req.put("URI", q < 0 ? target : target.substring(0, q));
            req.put("QUERY", q < 0 ? "" : target.substring(q + 1));
        }
        req.put("VERSION", parts.length > 2 ? parts[2] : "HTTP/1.0");
        while ((line = reader.readLine()) != null && !line.isEmpty()) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                req.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
            }
        }
        request = req;
        return true;
    }

    public void send(Response response) {
        try {
            byte[] body = response.getBody();
            StringBuilder head = new StringBuilder();
            head.append("HTTP/1.0 ").append(response.getStatus()).append(' ').append(reason(response.getStatus())).append("\r\n");
            for (Map.Entry<String, String> header : response.getHeaders().entrySet()) {
                head.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
            }
            head.append("Content-Length: ").append(body.length).append("\r\n");
            head.append("Connection: close\r\n\r\n");
            OutputStream out = socket.getOutputStream();
            out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
            out.write(body);
            out.flush();
        } catch (IOException ignored) {
        } finally {
            close();
        }
    }

    void close() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    private static String reason(int status) {
        switch (status) {
            case 200: return "OK";
            case 404: return "Not Found";
            case 500: return "Internal Server Error";
            default: return "Status";
        }
    }
}
