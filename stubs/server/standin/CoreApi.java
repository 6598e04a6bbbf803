// Stand-in backend: the error reports and the divisions, districts and upazilas (stubs/data/geo.json).
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class CoreApi {
    /** The error reports received: customer_id, data and date of each. */
    public static final List<JSONObject> reports = new CopyOnWriteArrayList<>();

    private CoreApi() {
    }

    static void register() {
        JSONObject geo = Server.data("geo");
        Server.route("/apis/mobil-error-log", req -> {
            reports.add(new JSONObject().put("customer_id", req.param("customer_id"))
                    .put("data", req.param("data")).put("date", req.param("date")));
            return Server.ok("saved");
        });
        Server.route("/apis/mobil-get-divisions", req -> Server.ok(keyValues(geo.getJSONArray("divisions"))));
        Server.route("/apis/mobil-get-districts/", req -> Server.ok(keyValues(Server.where(geo.getJSONArray("districts"), "division", req.rest))));
        Server.route("/apis/mobil-get-upazilas/", req -> Server.ok(keyValues(Server.where(geo.getJSONArray("upazilas"), "district", req.rest))));
    }

    /** [{key: id, value: name}] as the spinners read them. */
    static JSONArray keyValues(JSONArray places) throws Exception {
        JSONArray out = new JSONArray();
        for (int i = 0; i < places.length(); i++) {
            JSONObject p = places.getJSONObject(i);
            out.put(new JSONObject().put("key", p.getInt("id")).put("value", p.getString("name")));
        }
        return out;
    }
}
