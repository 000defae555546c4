// STAND-IN for the download server (downloads.example), which can't be had here: a small file server
// that serves a folder by URL path and answers 404 for what it lacks. The app's URLs stay as they are:
// run the app's JVM with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port> and this server receives
// its requests as "GET http://downloads.example/public_html/...", served from <folder>/public_html/.
// Start it by hand: java stubs/downloads/DownloadServer.java [port, 8080] [folder, stubs/downloads]
package downloads;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class DownloadServer {

    public static HttpServer start(int port, File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            File file = new File(folder, exchange.getRequestURI().getPath());
            if (!file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.sendResponseHeaders(200, file.length());
                try (OutputStream out = exchange.getResponseBody()) {
                    Files.copy(file.toPath(), out);
                }
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File folder = new File(args.length > 1 ? args[1] : "stubs/downloads");
        System.out.println("Serving " + folder + " on 127.0.0.1:" + start(port, folder).getAddress().getPort());
    }
}
