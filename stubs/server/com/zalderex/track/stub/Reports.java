// Tracking-server stand-in (stubs/server): the reports of fn_reports.gen.php, built from a vehicle's
// track as HTML in the layouts the app reads (general, drives_stops, fuel fillings and thefts, logic
// sensors; a plain table of the track for the other types), and the files fn_saveas.php makes of them.
package com.zalderex.track.stub;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Reports {
    private final TrackingServer server;

    Reports(TrackingServer server) {
        this.server = server;
    }

    private static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String row(String cell, Object... cells) {
        StringBuilder row = new StringBuilder("<tr>");
        for (Object value : cells) row.append('<').append(cell).append('>').append(value).append("</").append(cell).append('>');
        return row.append("</tr>").toString();
    }

    private static String km(double km) {
        return String.format(Locale.US, "%.2f km", km);
    }

    private static String litres(double l) {
        return String.format(Locale.US, "%.1f l", l);
    }

    /** The HTML report asked for by the form of fn_reports.gen.php. */
    String build(Map<String, String> form) {
        Fleet vehicle = server.vehicle(form.get("imei"));
        LocalDateTime from = TrackingServer.parseTime(form.get("dtf")), to = TrackingServer.parseTime(form.get("dtt"));
        String type = form.getOrDefault("type", "");
        String head = "<html><head><title>" + esc(type) + "</title></head><body><h3>" + esc(type) + "</h3>";
        if (vehicle == null || from == null || to == null || !from.isBefore(to))
            return head + "<p>Nothing has been found on your request.</p></body></html>";
        String info = "<table class=\"info\"><tr><td><strong>Object:</strong></td><td>" + esc(vehicle.name()) + "</td></tr></table><br/>"
                + "<table class=\"info\"><tr><td><strong>Period:</strong></td><td>" + Fleet.TIME.format(from) + " - " + Fleet.TIME.format(to) + "</td></tr></table><br/>";
        List<Fleet.Point> track = vehicle.track(from, to.isAfter(LocalDateTime.now()) ? LocalDateTime.now() : to);
        if (track.isEmpty()) return head + "<p>Nothing has been found on your request.</p></body></html>";
        int minStop = TrackingServer.toInt(form.get("stop_duration"), 1);
        List<Fleet.Span> spans = Fleet.spans(track, Math.max(1, minStop));
        boolean moved = false;
        for (Fleet.Span span : spans) moved |= !span.stop && span.km() > 0;
        String body;
        switch (type) {
            case "general":
            case "general_merged":
                if (!moved) return head + "<p>Nothing has been found on your request.</p></body></html>";
                body = general(vehicle, track, spans, form.getOrDefault("data_items", ""));
                break;
            case "drives_stops":
                body = drivesStops(track, spans);
                break;
            case "fuelfillings":
            case "fuelthefts":
                body = fuel(vehicle, track, type.equals("fuelfillings"));
                break;
            case "logic_sensors":
                body = logic(vehicle, track, form.getOrDefault("sensor_names", ""), form.getOrDefault("data_items", ""));
                break;
            default:
                StringBuilder table = new StringBuilder("<table class=\"report\">" + row("th", "Time", "Position", "Speed", "Altitude", "Angle"));
                for (Fleet.Point p : track)
                    table.append(row("td", p.time(), p.lat + ", " + p.lng, (int) p.speed + " kph", (int) p.altitude + " m", p.angle + " &deg;"));
                body = table.append("</table>").toString();
        }
        return head + info + body + "</body></html>";
    }

    private String general(Fleet vehicle, List<Fleet.Point> track, List<Fleet.Span> spans, String items) {
        double km = 0, top = 0, burnt = 0;
        long moving = 0, stopped = 0, engine = 0;
        int stops = 0, overspeeds = 0;
        for (Fleet.Span span : spans) {
            if (span.stop) {
                stopped += span.seconds();
                stops++;
            } else {
                km += span.km();
                moving += span.seconds();
            }
        }
        for (int i = 0; i < track.size(); i++) {
            Fleet.Point p = track.get(i);
            top = Math.max(top, p.speed);
            if (p.speed > 60) overspeeds++;
            if (i > 0) {
                Fleet.Point before = track.get(i - 1);
                if (before.acc) engine += java.time.Duration.between(before.time, p.time).getSeconds();
                if (before.speed > 0 && p.fuel < before.fuel) burnt += before.fuel - p.fuel;
            }
        }
        JSONObject v = vehicle.vehicle;
        String driver = v.optString("driver");
        StringBuilder table = new StringBuilder("<table>");
        for (String item : items.split(",")) {
            String title, value;
            switch (item.trim()) {
                case "route_start": title = "Route start"; value = track.get(0).time(); break;
                case "route_end": title = "Route end"; value = track.get(track.size() - 1).time(); break;
                case "route_length": title = "Route length"; value = km(km); break;
                case "move_duration": title = "Move duration"; value = Fleet.duration(moving); break;
                case "stop_duration": title = "Stop duration"; value = Fleet.duration(stopped); break;
                case "stop_count": title = "Stop count"; value = String.valueOf(stops); break;
                case "top_speed": title = "Top speed"; value = (int) top + " kph"; break;
                case "avg_speed": title = "Average speed"; value = (moving == 0 ? 0 : Math.round(km * 3600 / moving)) + " kph"; break;
                case "overspeed_count": title = "Overspeed count"; value = String.valueOf(overspeeds); break;
                case "fuel_consumption": title = "Fuel consumption"; value = litres(burnt); break;
                case "avg_fuel_consumption": title = "Avg. fuel cons. (100 km)"; value = litres(km == 0 ? 0 : burnt * 100 / km); break;
                case "fuel_cost": title = "Fuel cost"; value = String.format(Locale.US, "%.2f EUR", burnt * 1.2); break;
                case "engine_work": title = "Engine work"; value = Fleet.duration(engine); break;
                case "engine_idle": title = "Engine idle"; value = Fleet.duration(0); break;
                case "odometer": title = "Odometer"; value = Math.round(v.optDouble("odometer") + km) + " km"; break;
                case "engine_hours": title = "Engine hours"; value = Fleet.duration(v.optLong("engine_hours") * 3600 + engine); break;
                case "driver": title = "Driver"; value = driver.isEmpty() ? "n/a" : esc(driver); break;
                case "trailer": title = "Trailer"; value = "n/a"; break;
                default: continue;
            }
            table.append("<tr><td><strong>").append(title).append(":</strong></td><td>").append(value).append("</td></tr>");
        }
        return table.append("</table>").toString();
    }

    private String drivesStops(List<Fleet.Point> track, List<Fleet.Span> spans) {
        StringBuilder table = new StringBuilder("<table class=\"report\">")
                .append(row("th", "Status", "Start", "End", "Duration", "Length / Location", "Top speed", "Average speed", "Fuel consumption", "Fuel cost"))
                .append(row("td", "Route start", track.get(0).time(), "", "", esc(server.placeName(track.get(0).lat, track.get(0).lng)), "", "", "", ""));
        for (Fleet.Span span : spans) {
            if (span.stop) {
                table.append(row("td", "Stopped", span.first().time(), span.last().time(), Fleet.duration(span.seconds()),
                        esc(server.placeName(span.first().lat, span.first().lng)), "", "", "", ""));
            } else {
                double top = 0, burnt = 0;
                for (int i = 0; i < span.points.size(); i++) {
                    top = Math.max(top, span.points.get(i).speed);
                    if (i > 0) burnt += Math.max(0, span.points.get(i - 1).fuel - span.points.get(i).fuel);
                }
                long seconds = Math.max(1, span.seconds());
                table.append(row("td", "Moving", span.first().time(), span.last().time(), Fleet.duration(span.seconds()), km(span.km()),
                        (int) top + " kph", Math.round(span.km() * 3600 / seconds) + " kph", litres(burnt), String.format(Locale.US, "%.2f EUR", burnt * 1.2)));
            }
        }
        return table.append("</table>").toString();
    }

    private String fuel(Fleet vehicle, List<Fleet.Point> track, boolean fillings) {
        StringBuilder table = new StringBuilder("<table class=\"report\">")
                .append(row("th", "Time", "Position", "Before", "After", fillings ? "Filled" : "Stolen", "Sensor", "Driver"));
        int found = 0;
        for (int i = 1; i < track.size(); i++) {
            Fleet.Point before = track.get(i - 1), p = track.get(i);
            double change = p.fuel - before.fuel;
            if (fillings ? change >= 10 : change <= -10 && p.speed == 0) {
                String link = "<a href=\"http://maps.google.com/maps?q=" + p.lat + "," + p.lng + "\">" + esc(server.placeName(p.lat, p.lng)) + "</a>";
                table.append(row("td", p.time(), link, litres(before.fuel), litres(p.fuel), litres(Math.abs(change)), "Fuel Level", esc(vehicle.vehicle.optString("driver"))));
                found++;
            }
        }
        return found == 0 ? "<p>Nothing has been found on your request.</p>" : table.append("</table>").toString();
    }

    private String logic(Fleet vehicle, List<Fleet.Point> track, String sensorName, String item) {
        boolean door = sensorName.equalsIgnoreCase("Door");
        boolean activation = item.contains("activation_time") && !item.contains("deactivation_time");
        // every on-period within the range as a pair: from the range start where the sensor is on
        // there already, to the range end (or now) where it is still on
        List<String> times = new ArrayList<>();
        for (int i = 0; i < track.size(); i++) {
            boolean was = i > 0 && (door ? track.get(i - 1).door : track.get(i - 1).acc), is = door ? track.get(i).door : track.get(i).acc;
            if (activation ? is && !was : was && !is || is && i == track.size() - 1) times.add(track.get(i).time());
        }
        if (times.isEmpty()) return "<p>Nothing has been found on your request.</p>";
        StringBuilder table = new StringBuilder("<table class=\"report\">").append(row("th", activation ? "Activation time" : "Deactivation time"));
        for (String time : times) table.append(row("td", time));
        return table.append("</table>").toString();
    }

    /** The report as a file of the asked format: the HTML itself, a PDF of its text, or an Excel sheet. */
    static byte[] saveAs(String html, String format) throws IOException {
        if (format.equals("pdf")) return Files.pdf(html);
        if (format.equals("xls")) return Files.xls(html);
        return html.getBytes(StandardCharsets.UTF_8);
    }

    /** Writers of the downloadable formats. */
    static final class Files {
        private Files() {
        }

        private static List<List<String>> rows(String html) {
            List<List<String>> rows = new ArrayList<>();
            org.jsoup.nodes.Document document = org.jsoup.Jsoup.parse(html);
            rows.add(java.util.Collections.singletonList(document.title()));
            for (org.jsoup.nodes.Element tr : document.select("tr")) {
                List<String> cells = new ArrayList<>();
                for (org.jsoup.nodes.Element cell : tr.select("td, th")) cells.add(cell.text());
                rows.add(cells);
            }
            if (rows.size() == 1) rows.add(java.util.Collections.singletonList(document.body().text()));
            return rows;
        }

        /** A PDF (Apache PDFBox) of one or more A4 pages with one table row a line. */
        static byte[] pdf(String html) throws IOException {
            List<List<String>> rows = rows(html);
            try (PDDocument document = new PDDocument()) {
                PDType1Font font = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
                for (int first = 0; first < rows.size(); first += 48) {
                    PDPage page = new PDPage(PDRectangle.A4);
                    document.addPage(page);
                    try (PDPageContentStream text = new PDPageContentStream(document, page)) {
                        text.beginText();
                        text.setFont(font, 9);
                        text.setLeading(12);
                        text.newLineAtOffset(40, 800);
                        for (List<String> row : rows.subList(first, Math.min(first + 48, rows.size()))) {
                            text.showText(String.join("   ", row).replaceAll("[^\\x20-\\x7E]", "?"));
                            text.newLine();
                        }
                        text.endText();
                    }
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                document.save(out);
                return out.toByteArray();
            }
        }

        /** An Excel 97 workbook (Apache POI) with one row a table row. */
        static byte[] xls(String html) throws IOException {
            try (org.apache.poi.hssf.usermodel.HSSFWorkbook workbook = new org.apache.poi.hssf.usermodel.HSSFWorkbook()) {
                org.apache.poi.ss.usermodel.Sheet sheet = workbook.createSheet("Report");
                List<List<String>> rows = rows(html);
                for (int r = 0; r < rows.size(); r++) {
                    org.apache.poi.ss.usermodel.Row row = sheet.createRow(r);
                    for (int c = 0; c < rows.get(r).size(); c++) row.createCell(c).setCellValue(rows.get(r).get(c));
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                workbook.write(out);
                return out.toByteArray();
            }
        }
    }
}
