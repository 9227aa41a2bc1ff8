// Stand-in for the app's video server, https://videos.example, which can't be had here. It serves
// the .mp4 files of one folder over HTTPS on 127.0.0.1:443 with the keystore that the build makes;
// stubs/hosts points videos.example at this machine. The tests and the start run it.
package videoserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class VideoServer {

    private final HttpsServer server;
    private final File folder;

    /** Serves folder until stop(): the keystore and its password come from the system properties. */
    public VideoServer(File folder) throws Exception {
        this.folder = folder;
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("videoserver.keystore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/getUrlsOfVideos.php", this::urlOfVideo);
        server.createContext("/videos/", this::video);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** POST name=KEY: the url of KEY.mp4 as {"url": ...}, or 404 when the folder lacks it. */
    private void urlOfVideo(HttpExchange exchange) throws IOException {
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : form.split("&")) {
            String[] nameValue = pair.split("=", 2);
            if (nameValue.length == 2 && nameValue[0].equals("name")) {
                String file = URLDecoder.decode(nameValue[1], "UTF-8") + ".mp4";
                if (new File(folder, file).isFile()) {
                    String json = "{\"url\": \"https://videos.example/videos/" + file + "\"}";
                    send(exchange, 200, json.getBytes(StandardCharsets.UTF_8));
                    return;
                }
            }
        }
        send(exchange, 404, new byte[0]);
    }

    /** GET /videos/FILE: the file's bytes, with their length. */
    private void video(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        File file = new File(folder, path.substring(path.lastIndexOf('/') + 1));
        if (file.isFile()) {
            send(exchange, 200, Files.readAllBytes(file.toPath()));
        } else {
            send(exchange, 404, new byte[0]);
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
