/*
 * Each request re-reads the JSON file, and handle() tries the club search, team table, schedule
 * and venue routes in that order. A route whose club or team number is not in the data, or a
 * schedule whose round key is missing, falls through to the 404 page. Page builders wrap their
 * HTML with page() and escape data text with esc(). send() writes the UTF-8 bytes with their exact
 * length. Any exception becomes a 500 whose body is the exception text, and the exchange is always
 * closed.
 */
package mytt;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the myTT website (www.mytischtennis.de), which the build and test machines cannot
 * reach. It serves, on 127.0.0.1 only, the pages the app's scrapers read, each computed from a JSON
 * data file that is read again on every request (so a test may change the data between requests):
 * <pre>
 * GET /clicktt/ByTTV/club/search?firstResult=0&amp;maxResults=50&amp;q=text   club search (JSON)
 * GET /clicktt/{fed}/verein/{clubNr}/{Name}/mannschaften                  a club's team table
 * GET {teamBase}/spielplan/vr and {teamBase}/spielplan/rr                 a team's schedule (404 if the round is missing)
 * GET {teamBase}/spiellokale                                              a team's venues
 * </pre>
 * Club URLs are /clicktt/{fed}/verein/{clubNr}/{Name}/info; team URLs are
 * {teamBase}/spielerbilanzen/gesamt with teamBase =
 * /clicktt/{fed}/{season}/ligen/{league}/gruppe/{group}/mannschaft/{teamNr}/{Name} (spaces in
 * names become "_"). Anything else is 404.
 * <p>
 * Data file (see stubs/mytt-sample.json):
 * <pre>
 * {"clubs": [{"clubNr": "100001", "name": "...", "fedNickname": "ByTTV", "teams": [
 *   {"teamNr": 4711, "name": "...", "league": "Bezirksliga-Nord", "season": "24-25", "group": 123,
 *    "venues": [{"nr": 1, "name": "...", "street": "...", "zip": "...", "city": "..."}],
 *    "matches": {"vr": [{"day": -10, "time": "19:30", "home": 4711, "guest": 5811, "venue": 1, "result": "9:5"}],
 *                "rr": [...]}}]}]}
 * </pre>
 * "day" is an offset in days from today (the server turns it into a real date when serving, so a
 * fixed file stays useful on any day); "day": null means "Termin offen". "home"/"guest" are team
 * numbers of teams in the file; null on one side makes a bye ("spielfrei"). "venue" is the number
 * of one of the home team's venues (a number the home team lacks gives a javascript:void(0) link,
 * null an empty cell). "result" is null until played, e.g. "9:5" (also for a running match).
 * A team's schedule lists its own "matches" in file order; a missing round key gives 404.
 */
public class MyTtStandIn {

    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final String[] WEEKDAYS = {"Mo.", "Di.", "Mi.", "Do.", "Fr.", "Sa.", "So."};
    private static final Pattern CLUB_TEAMS = Pattern.compile(".*/verein/([^/]+)/[^/]+/mannschaften");
    private static final Pattern SCHEDULE = Pattern.compile(".*/mannschaft/(\\d+)/[^/]+/spielplan/(vr|rr)");
    private static final Pattern VENUES = Pattern.compile(".*/mannschaft/(\\d+)/[^/]+/spiellokale");

    public static HttpServer start(int port, Path dataFile) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange, MAPPER.readTree(dataFile.toFile()));
            } catch (Exception e) {
                send(exchange, 500, "text/plain", e.toString());
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    public static void stop(HttpServer server) {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("myTT stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/ serving " + args[1]);
    }

    private static void handle(HttpExchange exchange, JsonNode data) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Matcher m;
        if (path.matches("/clicktt/[^/]+/club/search")) {
            send(exchange, 200, "text/html", clubSearch(data, exchange.getRequestURI().getRawQuery()));
        } else if ((m = CLUB_TEAMS.matcher(path)).matches() && club(data, m.group(1)) != null) {
            send(exchange, 200, "text/html", teamTable(club(data, m.group(1))));
        } else if ((m = SCHEDULE.matcher(path)).matches() && team(data, m.group(1)) != null
                && team(data, m.group(1)).path("matches").has(m.group(2))) {
            send(exchange, 200, "text/html", schedule(data, team(data, m.group(1)), m.group(2)));
        } else if ((m = VENUES.matcher(path)).matches() && team(data, m.group(1)) != null) {
            send(exchange, 200, "text/html", venues(team(data, m.group(1))));
        } else {
            send(exchange, 404, "text/html", page("<h1>Seite nicht gefunden</h1>"));
        }
    }

    private static String clubSearch(JsonNode data, String rawQuery) throws IOException {
        String q = "";
        int first = 0;
        int max = 50;
        for (String param : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] kv = param.split("=", 2);
            String value = kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "";
            if (kv[0].equals("q")) q = value.toLowerCase(Locale.ROOT);
            if (kv[0].equals("firstResult")) first = Integer.parseInt(value);
            if (kv[0].equals("maxResults")) max = Integer.parseInt(value);
        }
        List<ObjectNode> found = new ArrayList<>();
        for (JsonNode club : data.path("clubs")) {
            if (club.path("name").asText().toLowerCase(Locale.ROOT).contains(q) || club.path("clubNr").asText().contains(q)) {
                ObjectNode item = MAPPER.createObjectNode();
                item.put("clubNr", club.path("clubNr").asText());
                item.put("url", clubUrl(club));
                item.put("name", club.path("name").asText());
                item.put("fedNickname", club.path("fedNickname").asText());
                found.add(item);
            }
        }
        ObjectNode response = MAPPER.createObjectNode();
        response.put("availableResults", found.size());
        ArrayNode items = response.putArray("items");
        found.stream().skip(first).limit(max).forEach(items::add);
        return MAPPER.writeValueAsString(response);
    }

    private static String teamTable(JsonNode club) {
        StringBuilder rows = new StringBuilder();
        for (JsonNode team : club.path("teams")) {
            rows.append("<tr><td><a href=\"").append(esc(teamBase(club, team))).append("/spielerbilanzen/gesamt\">")
                    .append(esc(team.path("name").asText())).append("</a></td><td>")
                    .append(esc(team.path("league").asText())).append("</td></tr>\n");
        }
        return page("<div class=\"panel panel-primary\"><div class=\"panel-heading\">" + esc(club.path("name").asText())
                + " - Mannschaften</div><div class=\"panel-body\"><table class=\"table\">"
                + "<thead><tr><th>Mannschaft</th><th>Liga</th></tr></thead><tbody>\n" + rows + "</tbody></table></div></div>");
    }

    private static String schedule(JsonNode data, JsonNode team, String round) {
        StringBuilder rows = new StringBuilder();
        String previousDate = null;
        int index = 0;
        for (JsonNode match : team.path("matches").path(round)) {
            index++;
            JsonNode home = team(data, match.path("home").asText());
            JsonNode guest = team(data, match.path("guest").asText());
            String dateCell = "";
            String timeCell = "";
            String locationCell = "";
            if (home != null && guest != null) {
                String date = null;
                if (match.path("day").isNull() || match.path("day").isMissingNode()) {
                    dateCell = "Termin offen";
                } else {
                    LocalDate day = LocalDate.now().plusDays(match.path("day").asLong());
                    date = WEEKDAYS[day.getDayOfWeek().ordinal()] + " " + day.format(DateTimeFormatter.ofPattern("dd.MM.yy"));
                    dateCell = date.equals(previousDate) ? "" : "<span>" + date + "</span>";
                    timeCell = match.path("time").asText();
                }
                previousDate = date;
                JsonNode venueNr = match.path("venue");
                if (!venueNr.isNull() && !venueNr.isMissingNode()) {
                    String href = "javascript:void(0);";
                    for (JsonNode venue : home.path("venues")) {
                        if (venue.path("nr").asText().equals(venueNr.asText())) {
                            href = teamBase(club(data, home), home) + "/spiellokale";
                        }
                    }
                    locationCell = "<a href=\"" + esc(href) + "\">" + esc(venueNr.asText()) + "</a>";
                }
            }
            String result = match.path("result").isTextual() ? match.path("result").asText() : "";
            String report = result.isEmpty() ? "" : "<a href=\"" + esc(teamBase(club(data, team), team)) + "/spielbericht/"
                    + round + "/" + index + "\">" + esc(result) + "</a>";
            rows.append("<tr><td>").append(dateCell).append("</td><td>").append(esc(timeCell)).append("</td><td>")
                    .append(locationCell).append("</td><td>").append(teamCell(data, home)).append("</td><td>")
                    .append(teamCell(data, guest)).append("</td><td>").append(esc(result)).append("</td><td>40+</td><td>")
                    .append(report).append("</td><td></td></tr>\n");
        }
        return page("<table id=\"playingPlanDesktop\" class=\"table\"><thead><tr><th>Datum</th><th>Zeit</th><th>Halle</th>"
                + "<th>Heimmannschaft</th><th>Gastmannschaft</th><th>Ergebnis</th><th>Ball</th><th>Spielbericht</th>"
                + "<th>Tabelle</th></tr></thead><tbody>\n" + rows + "</tbody></table>");
    }

    private static String venues(JsonNode team) {
        StringBuilder blocks = new StringBuilder();
        for (JsonNode venue : team.path("venues")) {
            // an address element keeps each <br> at the end of its line in jsoup's pretty print
            blocks.append("<address class=\"col-md-4\" data-match-height=\"addresses\"><h4>Spiellokal ")
                    .append(esc(venue.path("nr").asText())).append("</h4>").append(esc(venue.path("name").asText()))
                    .append("<br>").append(esc(team.path("name").asText())).append("<br>")
                    .append(esc(venue.path("street").asText())).append("<br>").append(esc(venue.path("zip").asText()))
                    .append(" ").append(esc(venue.path("city").asText())).append("</address>\n");
        }
        return page("<div class=\"row\">\n" + blocks + "</div>");
    }

    private static String teamCell(JsonNode data, JsonNode team) {
        return team == null ? "spielfrei"
                : "<a href=\"" + esc(teamBase(club(data, team), team)) + "/spielerbilanzen/gesamt\">" + esc(team.path("name").asText()) + "</a>";
    }

    private static JsonNode club(JsonNode data, String clubNr) {
        for (JsonNode club : data.path("clubs")) {
            if (club.path("clubNr").asText().equals(clubNr)) return club;
        }
        return null;
    }

    /** The club a team belongs to. */
    private static JsonNode club(JsonNode data, JsonNode team) {
        for (JsonNode club : data.path("clubs")) {
            for (JsonNode t : club.path("teams")) if (t == team) return club;
        }
        return null;
    }

    private static JsonNode team(JsonNode data, String teamNr) {
        for (JsonNode club : data.path("clubs")) {
            for (JsonNode team : club.path("teams")) if (team.path("teamNr").asText().equals(teamNr)) return team;
        }
        return null;
    }

    private static String clubUrl(JsonNode club) {
        return "/clicktt/" + club.path("fedNickname").asText() + "/verein/" + club.path("clubNr").asText() + "/"
                + slug(club.path("name").asText()) + "/info";
    }

    private static String teamBase(JsonNode club, JsonNode team) {
        return "/clicktt/" + club.path("fedNickname").asText() + "/" + team.path("season").asText() + "/ligen/"
                + slug(team.path("league").asText()) + "/gruppe/" + team.path("group").asText() + "/mannschaft/"
                + team.path("teamNr").asText() + "/" + slug(team.path("name").asText());
    }

    private static String slug(String name) {
        return name.replace(' ', '_').replace('/', '_');
    }

    private static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String page(String content) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>myTischtennis.de</title></head><body>\n"
                + "<div id=\"content-container\">\n" + content + "\n</div>\n</body></html>\n";
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + ";charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
