/*
 * Stand-in for the town server play.menu-app.example: JDK only, run as its own process on
 * 127.0.0.1:443 over HTTPS, with the key store that the build makes (as root, for the port):
 *     java stubs/TownServer.java [target/town.p12] [stubs/comunicats.txt]
 * register_gcm.php?regId=…  gives each regId a key, the same key again for the same regId;
 * comunicats_rss.php        RSS of the communiqués file, one a line as "title | text";
 * incidencies_gcm.php       numbers each posted incident (1, 2, …), prints it, answers the number.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

public class TownServer {

    public static void main(String[] args) throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(args.length > 0 ? args[0] : "target/town.p12")) {
            keyStore.load(in, password);
        }
        Path communiques = Path.of(args.length > 1 ? args[1] : "stubs/comunicats.txt");
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);

        // The default executor handles one exchange at a time, so the state below needs no lock.
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        String app = "/apps/app_poble/";

        Map<String, String> keyByRegId = new HashMap<>();
        server.createContext(app + "register_gcm.php", exchange -> {
            String regId = form(exchange.getRequestURI().getRawQuery()).getOrDefault("regId", "");
            answer(exchange, keyByRegId.computeIfAbsent(regId, id -> String.valueOf(keyByRegId.size() + 1)));
        });

        server.createContext(app + "comunicats_rss.php", exchange -> {
            StringBuilder rss = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel>\n");
            for (String line : Files.readAllLines(communiques, UTF_8)) {
                String[] parts = line.split("\\|", 2);
                if (parts.length == 2) {
                    rss.append("<item><title>").append(xml(parts[0])).append("</title><description>")
                            .append(xml(parts[1])).append("</description></item>\n");
                }
            }
            answer(exchange, rss.append("</channel></rss>\n").toString());
        });

        int[] incidents = {0};
        server.createContext(app + "incidencies_gcm.php", exchange -> {
            String incident = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
            System.out.println("Incidència " + ++incidents[0] + ": " + form(incident));
            answer(exchange, String.valueOf(incidents[0]));
        });

        server.start();
        System.out.println("Town server up; communiqués from " + communiques);
    }

    /** Decodes a query or a form body, keeping the fields' order. */
    private static Map<String, String> form(String encoded) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : encoded == null || encoded.isEmpty() ? new String[0] : encoded.split("&")) {
            String[] nameValue = pair.split("=", 2);
            fields.put(URLDecoder.decode(nameValue[0], UTF_8), nameValue.length > 1 ? URLDecoder.decode(nameValue[1], UTF_8) : "");
        }
        return fields;
    }

    private static String xml(String text) {
        return text.trim().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void answer(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
