package mall;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the mall's version API, which can't be had here: a small HTTP server on loopback answering
 * GET /webapi/GetAPPVersionCode with the version code it was started with.
 * Start: java -cp target/classes mall.VersionApi PORT VERSION_CODE
 */
public class VersionApi {
    public static final String PATH = "/webapi/GetAPPVersionCode";

    public static HttpServer start(int port, String versionCode) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, exchange -> {
            byte[] body = versionCode.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    public static String address(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    public static void main(String[] args) throws IOException {
        System.out.println(address(start(Integer.parseInt(args[0]), args[1])));
    }
}
