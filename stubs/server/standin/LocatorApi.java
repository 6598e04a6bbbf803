// Stand-in backend: the store locator's stores (stubs/data/locator.json) and their details.
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class LocatorApi {
    /** How far a store may be from the position sent to count as nearby. */
    static final double NEARBY_KM = 20;

    private LocatorApi() {
    }

    static void register() {
        JSONArray stores = Server.data("locator").optJSONArray("stores");
        // lat+lng: the nearby stores, nearest first; shop_name: by name; else by division, district and upazila
        // (a level sent empty matches all).
        Server.route("/apis/mobil-store-locator-list", req -> {
            List<JSONObject> found = new ArrayList<>();
            for (int i = 0; i < stores.length(); i++) {
                JSONObject s = stores.getJSONObject(i);
                boolean match;
                if (!req.param("lat").isEmpty()) {
                    match = km(s, req) <= NEARBY_KM;
                } else if (!req.param("shop_name").isEmpty()) {
                    match = s.getString("shop_name").toLowerCase().contains(req.param("shop_name").trim().toLowerCase());
                } else {
                    match = level(s, "division", req.param("division_id")) && level(s, "district", req.param("division_district_id"))
                            && level(s, "upazila", req.param("division_district_upazila_id"));
                }
                if (match) {
                    found.add(s);
                }
            }
            if (!req.param("lat").isEmpty()) {
                found.sort(Comparator.comparingDouble(s -> km(s, req)));
            }
            if (found.isEmpty()) {
                return Server.fail("No store found");
            }
            JSONArray data = new JSONArray();
            for (JSONObject s : found) {
                data.put(store(s));
            }
            return Server.ok(data);
        });
        Server.route("/apis/mobil-store-locator-details", req -> {
            JSONArray found = Server.where(stores, "id", req.param("id"));
            return found.length() == 0 ? Server.fail("No store found") : Server.ok(store(found.getJSONObject(0)));
        });
    }

    private static boolean level(JSONObject store, String field, String id) {
        return id.isEmpty() || id.equals(store.optString(field));
    }

    /** Great-circle distance in km between the store and the lat, lng sent. */
    private static double km(JSONObject store, Server.Req req) {
        double lat1 = Math.toRadians(store.optDouble("latitude"));
        double lat2 = Math.toRadians(Double.parseDouble(req.param("lat")));
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(Double.parseDouble(req.param("lng")) - store.optDouble("longitude"));
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    /** A store as the app reads it. */
    private static JSONObject store(JSONObject s) throws Exception {
        return new JSONObject().put("id", s.get("id")).put("shop_name", s.get("shop_name")).put("address", s.get("address"))
                .put("latitude", s.get("latitude")).put("longitude", s.get("longitude")).put("mobile", s.get("mobile"))
                .put("contact_person", s.get("contact_person"))
                .put("business_category", new JSONObject().put("title", s.get("category")));
    }
}
