/*
 * Stand-in for the Power Board results server, which is not part of this source. It answers only
 * the launcher's connection check (ConnectionTester): a GET on any path returns 200, any other
 * method 405. It listens on 127.0.0.1 alone.
 *
 * Run alone: java stubs/powerboard/PowerBoardStub.java PORT
 * and point the launcher at it with -Dpowerboard.url=http://127.0.0.1:PORT/
 */
package powerboard;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class PowerBoardStub {

    /**
     * Starts the server on the given port, 0 for a free one; HttpServer.getAddress() tells which.
     */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            int status = exchange.getRequestMethod().equals("GET") ? 200 : 405;
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("Power Board stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }
}
