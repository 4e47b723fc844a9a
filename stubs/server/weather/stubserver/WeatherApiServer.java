// Stands in for the three servers the app calls: api.forecast-service.example (forecast documents
// and radar frames), api.weather-maps.example (map base and label tiles) and
// api.weather-service.example (subscription status, which it always refuses). One HTTP server on
// loopback; start() points the app at it through the system property weather.api.host.
package weather.stubserver;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Every answer is computed from the request, the current time and the table of places below: the
 * weather is a field over space and time (a precipitating system over each place whose strength
 * rides on bands that move east, and temperatures from latitude, season and hour), so the hourly
 * lines, the periods, the warnings and the radar frames of one place agree with each other.
 */
public final class WeatherApiServer
{
    static final String HOST_PROPERTY = "weather.api.host";
    static final long HOUR = 3600000L, DAY = 24 * HOUR;

    static final class Place
    {
        final String name, province;
        final double lat, lon;
        // Standard-time UTC offset in hours and zone name
        final float utcOffset;
        final String zone;
        // Peak precipitation (mm/h) of the weather system over the place
        final double wet;

        Place(String name, String province, double lat, double lon, float utcOffset, String zone, double wet)
        {
            this.name = name;
            this.province = province;
            this.lat = lat;
            this.lon = lon;
            this.utcOffset = utcOffset;
            this.zone = zone;
            this.wet = wet;
        }
    }

    static final Place[] PLACES = {
            new Place("Vancouver", "BC", 49.28, -123.12, -8, "PST", 1.5),
            new Place("Calgary", "AB", 51.05, -114.07, -7, "MST", 0.4),
            new Place("Edmonton", "AB", 53.55, -113.49, -7, "MST", 0.4),
            new Place("Regina", "SK", 50.45, -104.61, -6, "CST", 0.3),
            new Place("Winnipeg", "MB", 49.90, -97.14, -6, "CST", 0.5),
            new Place("Toronto", "ON", 43.65, -79.38, -5, "EST", 0.8),
            new Place("Ottawa", "ON", 45.42, -75.70, -5, "EST", 0.8),
            new Place("Montréal", "QC", 45.50, -73.57, -5, "EST", 0.9),
            new Place("Québec", "QC", 46.81, -71.21, -5, "EST", 1.0),
            new Place("Halifax", "NS", 44.65, -63.57, -4, "AST", 1.2),
            new Place("St. John's", "NL", 47.56, -52.71, -3.5f, "NST", 6.0),
    };

    /** What a test sets to see the app's error paths: the status of forecast answers, and their document version. */
    public volatile int forecastStatus = 200;
    public volatile int version = 3;

    private HttpServer server;

    /** Starts on a free loopback port, points the app's API hosts at it and returns its base URL. */
    public String start() throws IOException
    {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/weather/v3/", this::answer);
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty(HOST_PROPERTY, base);
        return base;
    }

    public void stop()
    {
        System.clearProperty(HOST_PROPERTY);
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException
    {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();

        for (String pair : raw == null ? new String[0] : raw.split("&"))
        {
            int eq = pair.indexOf('=');
            if (eq > 0)
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }

        int status = 200;
        String type = "image/png";
        byte[] body = null;
        long now = System.currentTimeMillis();

        if (path.startsWith("/weather/v3/billing/status/"))
            status = 403;
        else if (path.equals("/weather/v3/forecasts"))
        {
            status = forecastStatus;
            type = "text/xml; charset=utf-8";
            if (status == 200)
                body = forecast(Double.parseDouble(query.get("lat")), Double.parseDouble(query.get("lon")), now)
                        .getBytes(StandardCharsets.UTF_8);
        }
        else if (path.startsWith("/weather/v3/maps/radar/"))
            body = radar(path.endsWith("/snow"), bbox(query), Instant.parse(query.get("time")).toEpochMilli());
        else if (path.equals("/weather/v3/maps/atlas/base") || path.equals("/weather/v3/maps/atlas/overlay"))
            body = atlas(path.endsWith("/overlay"), bbox(query), Integer.parseInt(query.getOrDefault("size", "256")));
        else
            status = 404;

        if (body != null)
            exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body != null ? body.length : -1);
        if (body != null)
            try (OutputStream out = exchange.getResponseBody())
            {
                out.write(body);
            }
        exchange.close();
    }

    // ************** THE WEATHER FIELD ********************************************************************************

    /** Conditions at one point and moment. */
    static final class Weather
    {
        final double rate, temp, wind;
        final int cloud, pop;

        Weather(double lat, double lon, long time)
        {
            // Bands 10 degrees of longitude apart move east, passing each point every 26 hours
            double band = Math.sin(2 * Math.PI * time / (26 * HOUR) - 2 * Math.PI * lon / 10);
            double system = 0;

            for (Place p : PLACES)
            {
                double dy = lat - p.lat, dx = (lon - p.lon) * Math.cos(Math.toRadians(p.lat));
                system += p.wet * Math.exp(-(dx * dx + dy * dy) / 2);
            }

            double r = system * Math.max(0, band);
            rate = r < 0.1 ? 0 : Math.round(r * 10) / 10.0;

            double season = Math.cos(2 * Math.PI * (dayOfYear(time) - 20) / 365.25);
            double solarHour = (time / (double) HOUR + lon / 15) % 24;
            temp = Math.round((8 - 0.6 * (lat - 45) - 14 * season + 5 * Math.sin(2 * Math.PI * (solarHour - 9) / 24)) * 10) / 10.0;
            cloud = rate > 0 ? 10 : (int) Math.round(10 * Math.max(0, band + 0.3) / 1.3);
            pop = rate > 0 ? (int) Math.min(100, 10 * Math.round(4 + 1.5 * rate)) : 0;
            wind = Math.round(10 + 4 * rate);
        }

        boolean snow()
        {
            return temp < 0;
        }

        /** -1 light, 0 moderate, 1 heavy */
        int intensity()
        {
            return rate < 1 ? -1 : rate >= 4 ? 1 : 0;
        }
    }

    static int dayOfYear(long time)
    {
        return Instant.ofEpochMilli(time).atZone(ZoneOffset.UTC).getDayOfYear();
    }

    static Place nearest(double lat, double lon)
    {
        Place best = PLACES[0];

        for (Place p : PLACES)
            if (distance(p, lat, lon) < distance(best, lat, lon))
                best = p;

        return best;
    }

    static double distance(Place p, double lat, double lon)
    {
        double dy = lat - p.lat, dx = (lon - p.lon) * Math.cos(Math.toRadians(lat));
        return dx * dx + dy * dy;
    }

    static String utc(String pattern, long time)
    {
        return DateTimeFormatter.ofPattern(pattern, Locale.ENGLISH).withZone(ZoneOffset.UTC).format(Instant.ofEpochMilli(time));
    }

    // ************** FORECAST DOCUMENT ********************************************************************************

    /** The forecast for the place nearest the point, issued at the start of the current hour. */
    String forecast(double lat, double lon, long now)
    {
        Place place = nearest(lat, lon);
        long issued = now / HOUR * HOUR;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");

        xml.append("<weather version=\"").append(version).append("\">\n<token></token>\n");
        xml.append("<timestamp name=\"forecast\" time=\"").append(utc("yyyy-MM-dd'T'HH:mm", issued)).append("\"/>\n");

        // Hourly lines from the hour before the issue time (so a request made as the hour turns is
        // still covered) to 30 hours after it
        xml.append("<ncdata>\n");
        for (long t = issued - HOUR; t < issued + 30 * HOUR; t += HOUR)
        {
            Weather w = new Weather(place.lat, place.lon, t);
            String code = w.rate == 0 ? "" : (w.intensity() < 0 ? "-" : w.intensity() > 0 ? "+" : "") + (w.snow() ? "S" : "R");

            xml.append(utc("yyyyMMdd HHmm", t)).append('|').append(w.cloud).append('|')
                    .append(w.cloud >= 5 ? String.valueOf(Math.max(5, Math.round(40 - 5 * w.rate))) : "999").append('|')
                    .append(code).append('|').append(code.isEmpty() ? "" : "100").append("|||||")
                    .append(w.pop).append('|').append(w.rate).append('|').append(w.rate == 0 ? "" : w.snow() ? "S" : "R").append('|')
                    .append(w.temp).append('|').append(Math.round(w.temp - 4 + Math.min(4, w.rate))).append("|270|")
                    .append(w.wind).append('|').append(Math.round(w.wind * 1.5)).append('|')
                    .append(w.rate > 0 ? Math.max(1, Math.round(10 - 1.5 * w.rate)) : 15).append("|\n");
        }
        xml.append("</ncdata>\n");

        conditions(xml, place, now);

        // Radar frames every 10 minutes over the last hour, newest first
        long current = now / 600000L * 600000L;
        xml.append("<radar current=\"").append(utc("yyyy-MM-dd'T'HH:mm:00'Z'", current)).append("\">\n");
        for (int i = 0; i < 6; i++)
            xml.append("<frame time=\"").append(utc("yyyy-MM-dd'T'HH:mm:00'Z'", current - i * 600000L)).append("\"/>\n");
        xml.append("</radar>\n</weather>\n");

        return xml.toString();
    }

    /** The place's conditions: location, creation times, warnings, current conditions and six 12-hour periods. */
    static void conditions(StringBuilder xml, Place place, long now)
    {
        long offset = (long) (place.utcOffset * HOUR);
        long dayStart = Math.floorDiv(now + offset, DAY) * DAY - offset;
        int localHour = (int) ((now - dayStart) / HOUR);
        boolean night = localHour < 5 || localHour >= 17;
        // The same period times the app derives from the creation time and the period names
        long start = !night ? dayStart + 6 * HOUR : localHour < 5 ? dayStart - 6 * HOUR : dayStart + 18 * HOUR;

        xml.append(String.format(Locale.ENGLISH, "<cpdata id=\"%s-%d\" prov=\"%s\" name=\"%s\" lat=\"%.2f\" lon=\"%.2f\">\n",
                place.province.toLowerCase(Locale.ENGLISH), java.util.Arrays.asList(PLACES).indexOf(place) + 1,
                place.province, place.name, place.lat, place.lon));
        xml.append("<location><name>").append(place.name).append("</name></location>\n");
        xml.append("<dateTime name=\"xmlCreation\" zone=\"UTC\" UTCOffset=\"0\"><timeStamp>").append(utc("yyyyMMddHHmmss", now))
                .append("</timeStamp></dateTime>\n");
        xml.append("<dateTime name=\"xmlCreation\" zone=\"").append(place.zone).append("\" UTCOffset=\"").append(place.utcOffset)
                .append("\"><timeStamp>").append(utc("yyyyMMddHHmmss", now + offset)).append("</timeStamp></dateTime>\n");

        // Warnings from the next 24 hours of the place's data
        double rain = 0, snow = 0;
        for (long t = now / HOUR * HOUR; t < now + DAY; t += HOUR)
        {
            Weather w = new Weather(place.lat, place.lon, t);
            if (w.snow())
                snow += w.rate;
            else
                rain += w.rate;
        }
        xml.append("<warnings url=\"https://api.forecast-service.example/weather/v3/warnings/")
                .append(place.province.toLowerCase(Locale.ENGLISH)).append("\">\n");
        // 25 mm or more (15 cm of snow when mostly snow), named after the main kind
        if (rain + snow >= (snow > rain ? 15 : 25))
            xml.append("<event type=\"warning\" description=\"").append(snow > rain ? "SNOWFALL" : "RAINFALL")
                    .append(" WARNING IN EFFECT\"/>\n");
        xml.append("</warnings>\n");

        Weather current = new Weather(place.lat, place.lon, now);
        xml.append("<currentConditions><station>").append(place.name).append("</station><iconCode>")
                .append(iconCode(current.rate, current.intensity(), current.snow(), current.cloud, night))
                .append("</iconCode><pressure>").append(String.format(Locale.ENGLISH, "%.1f", 101.8 - 0.3 * current.rate))
                .append("</pressure></currentConditions>\n<forecastGroup>\n");

        for (int i = 0; i < 6; i++, night = !night, start += 12 * HOUR)
            period(xml, place, start, night, i == 0);

        xml.append("</forecastGroup>\n</cpdata>\n");
    }

    static void period(StringBuilder xml, Place place, long start, boolean night, boolean first)
    {
        double high = -999, low = 999, maxRate = 0, wind = 0, cloud = 0, temps = 0;
        int pop = 0;

        for (long t = start; t < start + 12 * HOUR; t += HOUR)
        {
            Weather w = new Weather(place.lat, place.lon, t);
            high = Math.max(high, w.temp);
            low = Math.min(low, w.temp);
            maxRate = Math.max(maxRate, w.rate);
            wind = Math.max(wind, w.wind);
            pop = Math.max(pop, w.pop);
            cloud += w.cloud / 12.0;
            temps += w.temp / 12;
        }

        boolean snow = temps < 0;
        int intensity = maxRate < 1 ? -1 : maxRate >= 4 ? 1 : 0;
        String sky = maxRate > 0 ? (intensity < 0 ? "Light " : intensity > 0 ? "Heavy " : "") + (snow ? "snow" : "rain")
                : cloud <= 2 ? (night ? "Clear" : "Sunny") : cloud <= 5 ? (night ? "Partly cloudy" : "A mix of sun and cloud")
                : cloud <= 8 ? "Mainly cloudy" : "Cloudy";
        sky = sky.substring(0, 1).toUpperCase(Locale.ENGLISH) + sky.substring(1).toLowerCase(Locale.ENGLISH);
        long temp = Math.round(night ? low : high);
        String name = first ? (night ? "Tonight" : "Today")
                : ZonedDateTime.ofInstant(Instant.ofEpochMilli(start), ZoneOffset.ofTotalSeconds((int) (place.utcOffset * 3600)))
                        .getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.ENGLISH) + (night ? " night" : "");

        xml.append("<forecast><period textForecastName=\"").append(name).append("\"/>\n<textSummary>").append(sky)
                .append(". ").append(night ? "Low " : "High ").append(temp < 0 ? "minus " + -temp : String.valueOf(temp))
                .append(".</textSummary>\n<cloudPrecip><textSummary>").append(sky).append(".</textSummary></cloudPrecip>\n")
                .append("<abbreviatedForecast><iconCode>").append(iconCode(maxRate, intensity, snow, (int) Math.round(cloud), night))
                .append("</iconCode><pop>").append(pop > 0 ? String.valueOf(pop) : "").append("</pop></abbreviatedForecast>\n")
                .append("<temperatures><temperature class=\"").append(night ? "low" : "high").append("\">").append(temp)
                .append("</temperature></temperatures>\n<winds><textSummary>Wind west ").append(Math.round(wind))
                .append(" km/h gusting to ").append(Math.round(wind * 1.5)).append(".</textSummary></winds>\n");

        if (!night)
        {
            // Clear-sky UV index from the noon sun height, dimmed by cloud
            double declination = 23.44 * Math.sin(2 * Math.PI * (dayOfYear(start) - 81) / 365.25);
            double sun = Math.cos(Math.toRadians(place.lat - declination));
            int uv = (int) Math.max(0, Math.round((12 * sun * sun - 1) * (1 - 0.6 * cloud / 10)));
            String category = uv <= 2 ? "low" : uv <= 5 ? "moderate" : uv <= 7 ? "high" : uv <= 10 ? "very high" : "extreme";
            xml.append("<uv category=\"").append(category).append("\"><index>").append(uv).append("</index><textSummary>UV index ")
                    .append(uv).append(" or ").append(category).append(".</textSummary></uv>\n");
        }

        xml.append("</forecast>\n");
    }

    /** Icon codes: 0/2/3 (30/32/33 at night) clear to mostly cloudy, 10 cloudy, 11-13 rain, 16-18 snow. */
    static int iconCode(double rate, int intensity, boolean snow, int cloud, boolean night)
    {
        if (rate > 0)
            return (snow ? 17 : 12) + intensity;

        int sky = cloud <= 2 ? 0 : cloud <= 5 ? 2 : cloud <= 8 ? 3 : 10;
        return night && sky < 10 ? sky + 30 : sky;
    }

    // ************** IMAGES *******************************************************************************************

    /** west, south, east, north */
    static double[] bbox(Map<String, String> query)
    {
        String[] parts = query.get("bbox").split(",");
        return new double[]{Double.parseDouble(parts[0]), Double.parseDouble(parts[1]), Double.parseDouble(parts[2]), Double.parseDouble(parts[3])};
    }

    /**
     * A 256x256 frame of the rain or snow in the box at the time: transparent where none falls,
     * otherwise opaque, coloured by echo strength (0..1 of 70 dBZ) from green through yellow to red
     * for rain and from pale to deep blue for snow.
     */
    static byte[] radar(boolean snowLayer, double[] box, long time) throws IOException
    {
        BufferedImage image = new BufferedImage(256, 256, BufferedImage.TYPE_INT_ARGB);

        for (int y = 0; y < 256; y++)
            for (int x = 0; x < 256; x++)
            {
                Weather w = new Weather(box[3] - (y + 0.5) / 256 * (box[3] - box[1]), box[0] + (x + 0.5) / 256 * (box[2] - box[0]), time);

                if (w.rate > 0 && w.snow() == snowLayer)
                {
                    // Marshall-Palmer reflectivity of the rate
                    double v = Math.min(1, 10 * Math.log10(200 * Math.pow(w.rate, 1.6)) / 70);
                    int c = (int) Math.round(255 * v);
                    image.setRGB(x, y, snowLayer ? 0xFF0000FF | (255 - c) << 16 | (255 - c) << 8
                            : 0xFF000000 | Math.min(255, 2 * c) << 16 | Math.min(255, 2 * (255 - c)) << 8);
                }
            }

        return png(image);
    }

    /** The base map (land, with a one-degree grid) or the label overlay (each place in the box, marked and named). */
    static byte[] atlas(boolean overlay, double[] box, int size) throws IOException
    {
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        double sx = size / (box[2] - box[0]), sy = size / (box[3] - box[1]);

        if (!overlay)
        {
            g.setColor(new Color(0xE4DDC8));
            g.fillRect(0, 0, size, size);
            g.setColor(new Color(0xC9C0A6));
            for (double lon = Math.ceil(box[0]); lon < box[2]; lon++)
                g.drawLine((int) ((lon - box[0]) * sx), 0, (int) ((lon - box[0]) * sx), size);
            for (double lat = Math.ceil(box[1]); lat < box[3]; lat++)
                g.drawLine(0, (int) ((box[3] - lat) * sy), size, (int) ((box[3] - lat) * sy));
        }
        else
        {
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(10, size / 24)));
            for (Place p : PLACES)
                if (p.lon > box[0] && p.lon < box[2] && p.lat > box[1] && p.lat < box[3])
                {
                    int x = (int) ((p.lon - box[0]) * sx), y = (int) ((box[3] - p.lat) * sy);
                    g.setColor(new Color(0x37474F));
                    g.fillOval(x - 3, y - 3, 6, 6);
                    g.drawString(p.name, x + 5, y - 4);
                }
        }

        g.dispose();
        return png(image);
    }

    static byte[] png(BufferedImage image) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
