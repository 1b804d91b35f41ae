// Stand-in for the video sites, which can't be reached here: a small HTTPS file server on
// 127.0.0.1:443. stubs/hosts points the sites' host names at it and stubs/site.jks holds its
// certificate (surefire's argLine sets both). It answers GET and HEAD, with Content-Length, for
// the files that a test puts in its folder, by the request's path; any host name serves the same.
// A file that starts like a page goes out as one (text/html).
package standin;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInSite {
    /**
     * Null until a server has started; it is set only after start() succeeds, so a call that
     * throws earlier leaves it null for the next call to retry.
     */
    private static File folder;

    /** The folder it serves (-Dsite, or a new one), starting the server on the first call. */
    public static synchronized File folder() throws Exception {
        if (folder == null) {
            // A -Dsite folder is served as it stands; otherwise the new temporary folder starts
            // empty, and a test adds files to it.
            File root = System.getProperty("site") != null ? new File(System.getProperty("site"))
                    : Files.createTempDirectory("site").toFile();
            // The client trust store doubles as the server's key store, so the certificate the
            // app's HTTPS clients trust is the one it presents. Both javax.net.ssl.trustStore and
            // its password must be set.
            char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
            KeyStore keys = KeyStore.getInstance("JKS");
            try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
                keys.load(in, password);
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509");
            // The same password unlocks the store and its private key, so the two must match in
            // site.jks.
            keyManagers.init(keys, password);
            SSLContext tls = SSLContext.getInstance("TLS");
            // Null trust managers and random source take the defaults; no client certificate is
            // asked for.
            tls.init(keyManagers.getKeyManagers(), null, null);

            // Port 443 lets plain https URLs with no port reach it; a backlog of 0 takes the
            // system default.
            HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(tls));
            // One handler covers every path. No executor is set, so requests are handled one at a
            // time on the server's own thread.
            server.createContext("/", exchange -> {
                File file = new File(root, exchange.getRequestURI().getPath());
                // Directories and missing files both get 404, with -1 meaning no body.
                if (!file.isFile()) {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
                // Pages go out as text/html, as a site sends them; other files with no type.
                try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
                    // The buffered stream gives the mark support this guess needs. It reads the
                    // first bytes, and besides text/html it can also return types such as
                    // image/png for other formats it recognizes; unknown bytes give null and no
                    // header.
                    String type = URLConnection.guessContentTypeFromStream(in);
                    if (type != null) {
                        exchange.getResponseHeaders().set("Content-Type", type);
                    }
                }
                if (exchange.getRequestMethod().equals("HEAD")) {
                    // Content-Length is set by hand because -1 tells the server there is no body,
                    // so it would not report the size; a 1 MiB file gives 1048576.
                    exchange.getResponseHeaders().set("Content-Length", String.valueOf(file.length()));
                    exchange.sendResponseHeaders(200, -1);
                } else {
                    // A length of 0 here would mean chunked encoding to HttpServer, so an empty
                    // file goes out chunked rather than with Content-Length 0.
                    exchange.sendResponseHeaders(200, file.length());
                    try (OutputStream out = exchange.getResponseBody()) {
                        Files.copy(file.toPath(), out);
                    }
                }
                exchange.close();
            });
            // The server runs on its own thread and is never stopped, so it lasts as long as the
            // JVM.
            server.start();
            folder = root;
        }
        return folder;
    }
}
