/*
 * Answers the two data paths and the icon path of the weather service on loopback, with every
 * value computed from coordinates and date by fixed formulas rather than observed. Unlike the real
 * service, it knows only the fifteen PLACES for names and draws every icon as one coloured disc.
 */
package weather;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import javax.imageio.ImageIO;

/**
 * Stand-in for the weather web API and its icons, which can't be reached from here. It serves
 * GET /data/2.5/weather, GET /data/2.5/forecast/daily and GET /img/w/CODE.png on loopback, and
 * computes each answer from the request's place, units and the current date: no canned answers.
 * Run it alone with: java stubs/weather/WeatherServer.java PORT
 */
public class WeatherServer {

    /** Places the answers are named after: the nearest one to the asked coordinates. */
    private static final Object[][] PLACES = {
        {"London", "GB", 51.51, -0.13}, {"Paris", "FR", 48.85, 2.35}, {"New York", "US", 40.71, -74.01},
        {"Anchorage", "US", 61.22, -149.90}, {"Tokyo", "JP", 35.69, 139.69}, {"Sydney", "AU", -33.87, 151.21},
        {"Cairo", "EG", 30.04, 31.24}, {"Moscow", "RU", 55.75, 37.62}, {"Mumbai", "IN", 19.08, 72.88},
        {"Sao Paulo", "BR", -23.55, -46.63}, {"Reykjavik", "IS", 64.15, -21.94}, {"Nairobi", "KE", -1.29, 36.82},
        {"Dhaka", "BD", 23.81, 90.41}, {"Singapore", "SG", 1.29, 103.85}, {"Ushuaia", "AR", -54.80, -68.30},
    };

    public static void main(String[] args) throws IOException {
        System.out.println("Weather stand-in at " + start(Integer.parseInt(args[0])));
    }

    /** Starts the stand-in on a loopback port (0: a free one) and gives its base URL. */
    public static String start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", WeatherServer::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        if (path.startsWith("/img/w/") && path.endsWith(".png")) {
            send(exchange, 200, "image/png", icon(path.substring(7, path.length() - 4)));
            return;
        }
        if (!path.equals("/data/2.5/weather") && !path.equals("/data/2.5/forecast/daily")) {
            send(exchange, 404, "{\"cod\":\"404\",\"message\":\"Not found\"}");
            return;
        }
        String appid = query.get("appid");
        if (appid == null || appid.isEmpty()) {
            send(exchange, 401, "{\"cod\":401,\"message\":\"Invalid API key.\"}");
            return;
        }
        Double lat = coordinate(query.get("lat"), 90), lon = coordinate(query.get("lon"), 180);
        if (lat == null || lon == null) {
            send(exchange, 400, "{\"cod\":\"400\",\"message\":\"wrong " + (lat == null ? "latitude" : "longitude") + "\"}");
            return;
        }
        String units = String.valueOf(query.get("units"));
        Object[] place = nearest(lat, lon);
        ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC);
        if (path.equals("/data/2.5/weather")) {
            Day day = new Day(lat, lon, now);
            send(exchange, 200, "{\"coord\":{\"lat\":" + lat + ",\"lon\":" + lon + "},\"weather\":[" + day.weather(true)
                    + "],\"main\":{\"temp\":" + temperature(day.temp, units) + ",\"pressure\":" + day.pressure
                    + ",\"humidity\":" + day.humidity + "},\"wind\":{\"speed\":" + speed(day.wind, units)
                    + "},\"clouds\":{\"all\":" + day.clouds + "}" + day.precipitation("3h") + ",\"dt\":" + now.toEpochSecond()
                    + ",\"sys\":{\"country\":\"" + place[1] + "\"},\"name\":\"" + place[0] + "\",\"cod\":200}");
            return;
        }
        int cnt = 7;
        try {
            cnt = Math.max(1, Math.min(16, Integer.parseInt(query.get("cnt"))));
        } catch (NumberFormatException e) {
            // no or a bad count: the service's default
        }
        StringBuilder list = new StringBuilder();
        for (int i = 0; i < cnt; i++) {
            ZonedDateTime noon = now.toLocalDate().plusDays(i).atTime(12, 0).atZone(ZoneOffset.UTC);
            Day day = new Day(lat, lon, noon);
            list.append(i == 0 ? "" : ",").append("{\"dt\":").append(noon.toEpochSecond())
                    .append(",\"temp\":{\"day\":").append(temperature(day.temp, units))
                    .append(",\"min\":").append(temperature(day.temp - day.range, units))
                    .append(",\"max\":").append(temperature(day.temp + day.range, units))
                    .append("},\"pressure\":").append(day.pressure).append(",\"humidity\":").append(day.humidity)
                    .append(",\"weather\":[").append(day.weather(false)).append("],\"speed\":").append(speed(day.wind, units))
                    .append(",\"clouds\":").append(day.clouds).append(day.precipitation(null)).append("}");
        }
        send(exchange, 200, "{\"city\":{\"name\":\"" + place[0] + "\",\"country\":\"" + place[1] + "\",\"coord\":{\"lat\":" + lat
                + ",\"lon\":" + lon + "}},\"cod\":\"200\",\"cnt\":" + cnt + ",\"list\":[" + list + "]}");
    }

    /** One place at one time: the values every answer is made of. */
    private static class Day {
        double temp, range, wind, rain, snow;
        int pressure, humidity, clouds;
        boolean daylight;

        /**
         * The figures come from smooth formulas of latitude, longitude and day, not from any
         * weather data, so the same place and day always give the same answer.
         */
        Day(double lat, double lon, ZonedDateTime time) {
            int dayOfYear = time.getDayOfYear();
            double localHour = (time.getHour() + lon / 15 + 24) % 24;
            // warm near the equator, in summer (July up north, January down south) and in the afternoon
            double season = Math.cos(2 * Math.PI * (dayOfYear - 196) / 365.0) * Math.signum(lat);
            temp = 28 - 0.35 * Math.abs(lat) + 0.2 * Math.abs(lat) * season + 5 * Math.cos(2 * Math.PI * (localHour - 15) / 24);
            range = 3 + Math.abs(lat) / 15;
            long epochDay = time.toLocalDate().toEpochDay();
            pressure = (int) Math.round(1013 + 12 * Math.sin(lat * 0.3 + epochDay * 0.7));
            humidity = (int) Math.round(60 + 35 * Math.sin(lon * 0.2 + epochDay * 1.3));
            wind = 1 + 8 * Math.abs(Math.sin(lat * 0.07 + lon * 0.03 + epochDay * 0.9));
            clouds = Math.max(0, Math.min(100, (humidity - 40) * 2));
            double precipitation = clouds > 75 ? (clouds - 75) / 5.0 : 0;
            rain = temp >= 0 ? precipitation : 0;
            snow = temp < 0 ? precipitation : 0;
            daylight = localHour >= 6 && localHour < 18;
        }

        String weather(boolean now) {
            String[] w = snow > 0 ? new String[] {"Snow", snow > 2.5 ? "snow" : "light snow", "13"}
                    : rain > 0 ? new String[] {"Rain", rain > 2.5 ? "moderate rain" : "light rain", "10"}
                    : clouds > 50 ? new String[] {"Clouds", "broken clouds", "04"}
                    : clouds > 20 ? new String[] {"Clouds", "scattered clouds", "03"}
                    : clouds > 10 ? new String[] {"Clouds", "few clouds", "02"}
                    : new String[] {"Clear", "clear sky", "01"};
            return "{\"main\":\"" + w[0] + "\",\"description\":\"" + w[1] + "\",\"icon\":\"" + w[2]
                    + (!now || daylight ? "d" : "n") + "\"}";
        }

        /** The rain or snow keys when it precipitates: objects of "3h" now, plain numbers for a day. */
        String precipitation(String key) {
            String text = "";
            if (rain > 0) text += ",\"rain\":" + (key == null ? round(rain) : "{\"" + key + "\":" + round(rain) + "}");
            if (snow > 0) text += ",\"snow\":" + (key == null ? round(snow) : "{\"" + key + "\":" + round(snow) + "}");
            return text;
        }
    }

    private static Double coordinate(String text, double limit) {
        try {
            double value = Double.parseDouble(text);
            return Math.abs(value) <= limit ? value : null;
        } catch (NullPointerException | NumberFormatException e) {
            return null;
        }
    }

    /**
     * The real service names a location from its own data. Here the name is always the closest of
     * PLACES by great-circle distance: e.g. 35.68, 139.76 gives Tokyo, JP, and a point in
     * mid-ocean still gets a city from the list.
     */
    private static Object[] nearest(double lat, double lon) {
        Object[] best = PLACES[0];
        double bestDistance = Double.MAX_VALUE;
        for (Object[] place : PLACES) {
            double dLat = Math.toRadians((Double) place[2] - lat), dLon = Math.toRadians((Double) place[3] - lon);
            double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat))
                    * Math.cos(Math.toRadians((Double) place[2])) * Math.pow(Math.sin(dLon / 2), 2);
            if (a < bestDistance) {
                bestDistance = a;
                best = place;
            }
        }
        return best;
    }

    /** metric: degrees C; imperial: degrees F; anything else: Kelvin. */
    private static String temperature(double celsius, String units) {
        return round(units.equals("metric") ? celsius : units.equals("imperial") ? celsius * 9 / 5 + 32 : celsius + 273.15);
    }

    /** m/s, or mph for imperial. */
    private static String speed(double metresPerSecond, String units) {
        return round(units.equals("imperial") ? metresPerSecond * 2.237 : metresPerSecond);
    }

    private static String round(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }

    /** A 50 x 50 PNG: one solid disc whose colour tells the kind of weather of the icon code. */
    private static byte[] icon(String code) throws IOException {
        // The real icons are pictures. Here only the first two characters of the code pick the
        // disc colour, and an unknown code still gets a grey disc.
        String kind = code.length() > 2 ? code.substring(0, 2) : code;
        Color color = kind.equals("01") ? new Color(0xFFA000) : kind.equals("02") ? new Color(0xFFD54F)
                : kind.equals("03") || kind.equals("04") ? new Color(0x78909C) : kind.equals("09") || kind.equals("10")
                ? new Color(0x1E88E5) : kind.equals("11") ? new Color(0x6A1B9A) : kind.equals("13")
                ? new Color(0x4DD0E1) : new Color(0xBDBDBD);
        BufferedImage image = new BufferedImage(50, 50, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(color);
        graphics.fillOval(5, 5, 40, 40);
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
