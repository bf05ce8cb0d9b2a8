// Stand-in for Google's static map server, which can't be reached here: a loopback HTTP server
// that answers GET /maps/api/staticmap with a PNG of the asked size (size=WxH) in one solid colour
// drawn from the center parameter, so two points give two images. The app's URL stays as it is:
// the JVM's http.proxyHost and http.proxyPort send its requests here.
package staticmap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import javax.imageio.ImageIO;

public class StaticMapServer {

    /**
     * Starts the server on the loopback port given (0 picks a free one) and points this JVM's
     * HTTP proxy at it.
     */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/maps/api/staticmap", StaticMapServer::answer);
        server.start();
        System.setProperty("http.proxyHost", server.getAddress().getHostString());
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return server;
    }

    private static void answer(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : (rawQuery == null ? "" : rawQuery).split("&")) {
            String[] keyValue = pair.split("=", 2);
            if (keyValue.length == 2) {
                query.put(keyValue[0], URLDecoder.decode(keyValue[1], "UTF-8"));
            }
        }
        String center = query.get("center");
        // Only center and size are read; zoom, markers and key are ignored, whereas Google's
        // server draws from them.
        String[] size = query.getOrDefault("size", "").split("x");
        if (!"GET".equals(exchange.getRequestMethod()) || center == null || size.length != 2) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
            return;
        }
        // Any size is drawn here, while Google's server rejects sizes past 640 a side. A size that
        // is not a number throws from parseInt.
        BufferedImage image = new BufferedImage(Integer.parseInt(size[0]), Integer.parseInt(size[1]), BufferedImage.TYPE_INT_RGB);
        int colour = center.hashCode() & 0xFFFFFF;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, colour);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.size());
        try (OutputStream body = exchange.getResponseBody()) {
            png.writeTo(body);
        }
    }
}
