// Stand-in for the speed test's download server, which can't be reached from here: a small HTTP
// server on this machine. GET /download?bytes=N answers with N bytes (1 MiB when N is not given).
// Start it with: java -cp target/classes speedtestserver.SpeedTestServer [port], port 8089 by default.
package speedtestserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class SpeedTestServer {

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/download", exchange -> {
            long size = 1 << 20;
            String query = exchange.getRequestURI().getQuery();
            if (query != null && query.startsWith("bytes=")) {
                size = Long.parseLong(query.substring("bytes=".length()));
            }
            exchange.sendResponseHeaders(200, size);
            byte[] chunk = new byte[8192];
            try (OutputStream body = exchange.getResponseBody()) {
                for (long left = size; left > 0; left -= chunk.length) {
                    body.write(chunk, 0, (int) Math.min(chunk.length, left));
                }
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        start(port);
        System.out.println("Speed test server on http://127.0.0.1:" + port + "/download?bytes=N");
    }
}
