package http;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Replacement for the small HTTP server library: a server on the loopback address that hands each
 * connection to its ConnectionHandler, one thread a connection.
 */
public class HttpServer {

    private final ConnectionHandler handler;
    private ServerSocket serverSocket;

    public HttpServer(ConnectionHandler handler) {
        this.handler = handler;
    }

    /** Binds the port on 127.0.0.1 and starts accepting; false when the port cannot be bound. */
    public synchronized boolean start(int port) {
        if (serverSocket != null) {
            return true;
        }
        ServerSocket bound = null;
        try {
            bound = new ServerSocket();
            bound.setReuseAddress(true);
            bound.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
            serverSocket = bound;
        } catch (IOException e) {
            if (bound != null) {
                try {
                    bound.close();
                } catch (IOException ignored) {
                }
            }
            return false;
        }
        final ServerSocket socket = serverSocket;
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                accept(socket);
            }
        }, "HttpServer-" + port);
        acceptor.setDaemon(true);
        acceptor.start();
        return true;
    }

    /** Stops accepting and frees the port. */
    public synchronized void stop() {
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException ignored) {
            }
            serverSocket = null;
        }
    }

    private void accept(ServerSocket socket) {
        while (!socket.isClosed()) {
            final Socket client;
            try {
                client = socket.accept();
            } catch (IOException e) {
                return;
            }
            Thread worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    serve(new Connection(client));
                }
            }, "HttpServer-connection");
            worker.setDaemon(true);
            worker.start();
        }
    }

    private void serve(Connection connection) {
        handler.onAccept(connection);
        try {
            if (!connection.readRequest()) {
                connection.close();
                return;
            }
            handler.onRequest(connection);
        } catch (Exception e) {
            handler.onError(connection, e);
        }
    }
}
