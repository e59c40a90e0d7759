/*
 * Replacement for the comics file server (the app's http://www.…example/snp/appfiles_hqs/ folder):
 * it serves the files of a folder by the request's path, on a free loopback port. The app's URLs
 * stay as they are: useAsProxy() points the JVM's http.proxyHost/http.proxyPort here, so requests
 * arrive as absolute URIs, whatever their host.
 */
package fileserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

public class ComicsFileServer {

    private final File root;
    private final HttpServer server;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    public ComicsFileServer(File root) throws IOException {
        this.root = root.getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** Sends the JVM's plain HTTP requests to this server. */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    /** The URIs requested so far, in order. */
    public List<String> getRequests() {
        synchronized (requests) {
            return new ArrayList<String>(requests);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        requests.add(exchange.getRequestURI().toString());
        File file = new File(root, exchange.getRequestURI().getPath()).getCanonicalFile();
        if (file.isFile() && file.getPath().startsWith(root.getPath() + File.separator)) {
            byte[] body = Files.readAllBytes(file.toPath());
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } else {
            exchange.sendResponseHeaders(404, -1);
        }
        exchange.close();
    }
}
