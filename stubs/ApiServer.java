/*
 * Stand-in for the weather API (api.openweathermap.org) and the IP lookup (ip-api.com), which
 * can't be reached here. The app reaches it as its HTTP proxy (http.proxyHost, http.proxyPort).
 * Run from the project's root: java stubs/ApiServer.java PORT (cities and callers: stubs/cities.csv)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ApiServer {
    record City(long id, String name, String code, String country, double lat, double lon) {
    }

    static final List<City> cities = new ArrayList<>();
    static final Map<String, City> addresses = new HashMap<>();
    static final String[][] skies = {
            {"800", "Clear", "clear sky", "01d"},
            {"802", "Clouds", "scattered clouds", "03d"},
            {"804", "Clouds", "overcast clouds", "04d"},
            {"500", "Rain", "light rain", "10d"},
    };

    public static void main(String[] args) throws IOException {
        for (String line : Files.readAllLines(Path.of("stubs", "cities.csv"))) {
            String[] f = line.split(",");
            if (line.startsWith("#") || line.isBlank()) {
                continue;
            }
            if (f.length == 6) {
                cities.add(new City(Long.parseLong(f[0]), f[1], f[2], f[3],
                        Double.parseDouble(f[4]), Double.parseDouble(f[5])));
            } else {
                long id = Long.parseLong(f[1]);
                addresses.put(f[0], cities.stream().filter(c -> c.id == id).findFirst().orElseThrow());
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/data/2.5/forecast/daily", ApiServer::forecast);
        server.createContext("/json", ApiServer::geoIp);
        server.start();
        System.out.println("ApiServer listening on 127.0.0.1:" + args[0]);
    }

    static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }

    static City find(Map<String, String> q) {
        if (q.containsKey("id")) {
            return cities.stream().filter(c -> String.valueOf(c.id).equals(q.get("id"))).findFirst().orElse(null);
        }
        if (q.containsKey("q")) {
            String[] name = q.get("q").split(",");
            return cities.stream().filter(c -> c.name.equalsIgnoreCase(name[0].trim())
                            && (name.length < 2 || c.code.equalsIgnoreCase(name[1].trim())))
                    .findFirst().orElse(null);
        }
        if (q.containsKey("lat") && q.containsKey("lon")) {
            double lat = Double.parseDouble(q.get("lat"));
            double lon = Double.parseDouble(q.get("lon"));
            City nearest = null;
            for (City c : cities) {
                if (nearest == null || Math.hypot(c.lat - lat, c.lon - lon) < Math.hypot(nearest.lat - lat, nearest.lon - lon)) {
                    nearest = c;
                }
            }
            return nearest;
        }
        return null;
    }

    /**
     * Any appid is accepted, or none at all, while the real service answers 401 for a missing or
     * invalid key. The lang and mode parameters are ignored as well. Every figure is computed from
     * the city's id, its latitude and the UTC date, so the same city and day always give the same
     * forecast rather than observed weather.
     */
    static void forecast(HttpExchange exchange) throws IOException {
        Map<String, String> q = query(exchange);
        City city = find(q);
        if (city == null) {
            send(exchange, 404, "{\"cod\":\"404\",\"message\":\"city not found\"}");
            return;
        }
        int cnt = q.containsKey("cnt") ? Integer.parseInt(q.get("cnt")) : 7;
        String units = q.getOrDefault("units", "standard");
        StringBuilder days = new StringBuilder();
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        for (int i = 0; i < cnt; i++) {
            LocalDate date = today.plusDays(i);
            // Warmer towards the equator and in the hemisphere's summer, with a little day-to-day swing.
            double season = Math.cos(2 * Math.PI * (date.getDayOfYear() - 196) / 365.0) * Math.signum(city.lat);
            double swing = ((city.id + date.toEpochDay()) % 7 - 3) * 0.8;
            double day = 30 - 0.45 * Math.abs(city.lat) + season * Math.abs(city.lat) * 0.15 + swing;
            String[] sky = skies[(int) ((city.id + date.toEpochDay()) % skies.length)];
            int humidity = 40 + (int) ((city.id * 7 + date.toEpochDay()) % 50);
            if (days.length() > 0) {
                days.append(',');
            }
            days.append(String.format(Locale.ROOT,
                    "{\"dt\":%d,\"temp\":{\"day\":%.2f,\"min\":%.2f,\"max\":%.2f,\"night\":%.2f,\"eve\":%.2f,\"morn\":%.2f},"
                            + "\"pressure\":%.2f,\"humidity\":%d,\"weather\":[{\"id\":%s,\"main\":\"%s\",\"description\":\"%s\",\"icon\":\"%s\"}],"
                            + "\"speed\":%.2f,\"deg\":%d,\"clouds\":%d}",
                    date.atTime(12, 0).toEpochSecond(ZoneOffset.UTC),
                    temp(day, units), temp(day - 6, units), temp(day + 2, units),
                    temp(day - 5, units), temp(day - 1, units), temp(day - 3, units),
                    1013 + swing * 3, humidity, sky[0], sky[1], sky[2], sky[3],
                    1.5 + Math.abs(swing) * 2, (int) ((city.id + date.toEpochDay() * 40) % 360), humidity - 30));
        }
        send(exchange, 200, String.format(Locale.ROOT,
                "{\"cod\":\"200\",\"message\":0,\"city\":{\"id\":%d,\"name\":\"%s\",\"coord\":{\"lon\":%.4f,\"lat\":%.4f},"
                        + "\"country\":\"%s\",\"population\":0},\"cnt\":%d,\"list\":[%s]}",
                city.id, city.name, city.lon, city.lat, city.code, cnt, days));
    }

    static double temp(double celsius, String units) {
        switch (units) {
            case "metric":
                return celsius;
            case "imperial":
                return celsius * 9 / 5 + 32;
            default:
                return celsius + 273.15;
        }
    }

    /**
     * The caller's own address is looked up in the table read from stubs/cities.csv, and any path
     * after /json is ignored. The real ip-api.com looks up an address or domain given there
     * instead. An address that is not in the table gets the fail reply.
     */
    static void geoIp(HttpExchange exchange) throws IOException {
        String address = exchange.getRemoteAddress().getAddress().getHostAddress();
        City city = addresses.get(address);
        if (city == null) {
            send(exchange, 200, "{\"status\":\"fail\",\"message\":\"reserved range\",\"query\":\"" + address + "\"}");
            return;
        }
        send(exchange, 200, String.format(Locale.ROOT,
                "{\"status\":\"success\",\"city\":\"%s\",\"country\":\"%s\",\"countryCode\":\"%s\",\"lat\":%.4f,\"lon\":%.4f,\"query\":\"%s\"}",
                city.name, city.country, city.code, city.lat, city.lon, address));
    }

    static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
