/*
 * Stand-in for the publisher's more-apps server, which can't be had here. It serves a sample list
 * of seven apps in MoreappsData's format, and a plain solid-colour PNG icon for each, by URL path,
 * whatever the host asked for: the app's requests for http://moreapps.example/ reach it through
 * the JVM's standard proxy settings (http.proxyHost and http.proxyPort, set to this machine and the
 * server's port by start()), so that the address in the code stays as written.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import javax.imageio.ImageIO;

public class MoreAppsServer {

    private static final String LIST_PATH = "/android/icon_xml/crystalball.xml";
    public static final String[][] APPS = {
            {"Star Map", "starmap", "StarMap", "1565C0"},
            {"Moon Phases", "moonphases", "MoonPhases", "9E9E9E"},
            {"Tarot Cards", "tarotcards", "TarotCards", "C62828"},
            {"Lucky Numbers", "luckynumbers", "LuckyNumbers", "2E7D32"},
            {"Dream Diary", "dreamdiary", "DreamDiary", "6A1B9A"},
            {"Zodiac Signs", "zodiacsigns", "ZodiacSigns", "EF6C00"},
            {"Rune Stones", "runestones", "RuneStones", "4E342E"},
    };
    private static HttpServer server;

    /**
     * Starts the server on a free port of this machine, once for this JVM, and points the JVM's
     * standard HTTP proxy settings at it.
     */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        final Map<String, byte[]> files = new HashMap<>();
        StringBuilder list = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<apps>\n");
        for (String[] app : APPS) {
            String icon = "/android/icons/" + app[1] + ".png";
            list.append("  <icon name=\"").append(app[0])
                    .append("\" image=\"http://moreapps.example").append(icon)
                    .append("\" link=\"https://play.google.com/store/apps/details?id=com.example.").append(app[1])
                    .append("\" campaign=\"").append(app[2]).append("\"/>\n");
            files.put(icon, png(Integer.parseInt(app[3], 16)));
        }
        files.put(LIST_PATH, list.append("</apps>\n").toString().getBytes(StandardCharsets.UTF_8));

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", (HttpExchange exchange) -> {
            byte[] body = files.get(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    private static byte[] png(int rgb) throws IOException {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 96; x++) {
            for (int y = 0; y < 96; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
