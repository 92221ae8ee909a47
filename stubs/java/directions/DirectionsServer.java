// Stand-in for Google's Directions web service (not reachable from these machines): a small HTTP
// server on 127.0.0.1 that answers directions/json with a straight route from the origin
// ("lat,long") to the destination, a place of the gazetteer stubs/places.txt.
package directions;

import com.google.android.libraries.places.api.Gazetteer;
import com.google.android.libraries.places.api.model.Place;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DirectionsServer {
    private static final double EARTH_KM = 6371, MAX_KM = 5000, KM_PER_HOUR = 50;
    private static final String[] HEADINGS = {"north", "northeast", "east", "southeast", "south", "southwest", "west", "northwest"};

    public static void main(String[] args) throws IOException {
        System.out.println("Directions stand-in at http://127.0.0.1:" + start(Integer.parseInt(args[0])).getAddress().getPort() + "/");
    }

    // Port 0 takes a free one: see the server's address
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/directions/json", exchange -> {
            Map<String, String> query = new HashMap<>();
            // Only origin and destination are read; the real service's mode, key and other
            // parameters are ignored.
            for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], URLDecoder.decode(kv.length > 1 ? kv[1] : "", StandardCharsets.UTF_8));
            }
            byte[] body = new Gson().toJson(route(query.get("origin"), query.get("destination"))).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    static Map<String, Object> route(String origin, String destination) {
        Map<String, Object> answer = new HashMap<>();
        answer.put("routes", new ArrayList<>());
        Place place = destination == null ? null : Gazetteer.find(destination);
        if (place == null) {
            answer.put("status", "NOT_FOUND");
            return answer;
        }
        String[] start = origin.split(",");
        double lat1 = Math.toRadians(Double.parseDouble(start[0])), lon1 = Math.toRadians(Double.parseDouble(start[1]));
        double lat2 = Math.toRadians(place.getLatLng().latitude), lon2 = Math.toRadians(place.getLatLng().longitude);
        double km = 2 * EARTH_KM * Math.asin(Math.sqrt(Math.pow(Math.sin((lat2 - lat1) / 2), 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin((lon2 - lon1) / 2), 2)));
        // No drive across an ocean
        if (km > MAX_KM) {
            // Decided by great-circle distance over 5000 km alone, where the real service answers
            // ZERO_RESULTS when no road route exists.
            answer.put("status", "ZERO_RESULTS");
            return answer;
        }
        double bearing = Math.toDegrees(Math.atan2(Math.sin(lon2 - lon1) * Math.cos(lat2),
                Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(lon2 - lon1)));
        String heading = HEADINGS[(int) Math.round((bearing + 360) % 360 / 45) % 8];
        StringBuilder points = new StringBuilder();
        long lastLat = 0, lastLon = 0;
        // Five points spaced evenly in latitude and longitude, following neither roads nor the
        // great circle as a real route does.
        for (int i = 0; i <= 4; i++) {
            long lat = Math.round(Math.toDegrees(lat1 + (lat2 - lat1) * i / 4) * 1e5);
            long lon = Math.round(Math.toDegrees(lon1 + (lon2 - lon1) * i / 4) * 1e5);
            encode(lat - lastLat, points);
            encode(lon - lastLon, points);
            lastLat = lat;
            lastLon = lon;
        }
        List<Map<String, String>> steps = List.of(Map.of("html_instructions", "Head <b>" + heading + "</b>"),
                Map.of("html_instructions", "Arrive at <b>" + place.getName() + "</b>"));
        // Duration assumes 50 km/h over the great-circle distance, so 100 km gives 7200 s, unlike
        // the real service's road times.
        Map<String, Object> leg = Map.of("steps", steps, "duration", Map.of("value", Math.round(km / KM_PER_HOUR * 3600)));
        answer.put("routes", List.of(Map.of("overview_polyline", Map.of("points", points.toString()), "legs", List.of(leg))));
        answer.put("status", "OK");
        return answer;
    }

    // One value of the encoded polyline format: zig-zag, then 5-bit groups offset by 63
    private static void encode(long value, StringBuilder out) {
        long rest = value < 0 ? ~(value << 1) : value << 1;
        while (rest >= 0x20) {
            out.append((char) ((0x20 | (rest & 0x1f)) + 63));
            rest >>= 5;
        }
        out.append((char) (rest + 63));
    }
}
