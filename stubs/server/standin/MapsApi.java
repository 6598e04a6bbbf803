// Stand-in backend: the distance web service, Google's Distance Matrix
// (https://maps.googleapis.com/maps/api/distancematrix/json?origins=lat,lng&destinations=lat,lng). It computes the
// great-circle distance between the positions sent ("|" between several), in that service's JSON shape: one row
// per origin, one element per destination, the distance's "value" in metres and its "text" in "m" under a
// kilometre, "km" otherwise (one decimal under 100 km).
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Locale;

public final class MapsApi {
    private static final double EARTH_RADIUS_M = 6371008.8;

    private MapsApi() {
    }

    static void register() {
        Server.route("/maps/api/distancematrix/json", req -> {
            String origins = req.param("origins");
            String destinations = req.param("destinations");
            if (origins.isEmpty() || destinations.isEmpty()) {
                return new JSONObject().put("status", "INVALID_REQUEST").put("rows", new JSONArray());
            }
            JSONArray rows = new JSONArray();
            for (String origin : origins.split("\\|")) {
                JSONArray elements = new JSONArray();
                for (String destination : destinations.split("\\|")) {
                    long metres = Math.round(metres(origin, destination));
                    elements.put(new JSONObject().put("status", "OK")
                            .put("distance", new JSONObject().put("text", text(metres)).put("value", metres)));
                }
                rows.put(new JSONObject().put("elements", elements));
            }
            return new JSONObject().put("status", "OK")
                    .put("origin_addresses", new JSONArray(origins.split("\\|")))
                    .put("destination_addresses", new JSONArray(destinations.split("\\|")))
                    .put("rows", rows);
        });
    }

    /** The haversine distance between two "lat,lng" positions. */
    static double metres(String from, String to) {
        String[] a = from.split(",");
        String[] b = to.split(",");
        double lat1 = Math.toRadians(Double.parseDouble(a[0].trim()));
        double lat2 = Math.toRadians(Double.parseDouble(b[0].trim()));
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(Double.parseDouble(b[1].trim()) - Double.parseDouble(a[1].trim()));
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.sqrt(h));
    }

    /** "850 m", "12.3 km", "225 km", "1,234 km". */
    static String text(long metres) {
        if (metres < 1000) {
            return metres + " m";
        }
        double km = metres / 1000.0;
        return km < 100 ? String.format(Locale.US, "%.1f km", km) : String.format(Locale.US, "%,d km", Math.round(km));
    }
}
