// Stand-in backend: enlisted workshops and their places, the carlife API's carlife_api/* endpoints that
// EnlistLocator, MyWorkshop and RecyclerWorkshopAdapter call. Districts, thanas and post codes come from
// stubs/data/workshops.json; enlisted workshops (seeded there, then added, edited and deleted by the app) and their
// photos are kept in memory.
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class WorkshopApi {
    /** The enlisted workshops, each with the fields add_workshop receives plus id and photo file names. */
    public static final List<JSONObject> workshops = new CopyOnWriteArrayList<>();
    private static final AtomicInteger lastId = new AtomicInteger();
    private static final String API = "/carlife/carlife_api/";
    private static final String PHOTOS = "workshops";

    /** The text fields of an enlistment, as add_workshop receives and workshop_details answers them. */
    private static final String[] FIELDS = {"user_id", "business_category", "retail_types_lubricant",
            "retail_types_spare_parts", "retail_types_battery", "retail_types_tire", "contact_person", "market_name",
            "market_address", "district_id", "thana_id", "post_code_id", "contact_person_or_business_number",
            "mobil_products_mobil_1", "mobil_products_mobil_super_1000", "mobil_products_mobil_special",
            "mobil_products_mobil_1_racing_4t", "mobil_products_mobil_super_4t", "mobil_products_mobil_delvac_1",
            "mobil_products_mobil_delvac_mx", "mobil_products_mobil_delvac_super_1400",
            "mobil_products_mobil_diesel_special", "mobil_products_mobil_delvac_1340_1350",
            "mobil_products_mobil_mobilube_hd", "mobil_products_mobil_mobilube_gx", "mobil_products_mobil_atf_220_3309",
            "mobil_products_mobil_brake_fluid_dot_4", "mobil_products_mobil_1_synthetic_gear_lubricant", "latitude",
            "longitude"};

    private WorkshopApi() {
    }

    static void register() throws Exception {
        JSONObject data = Server.data("workshops");
        JSONArray seed = data.getJSONArray("workshops");
        for (int i = 0; i < seed.length(); i++) {
            JSONObject w = seed.getJSONObject(i);
            workshops.add(w);
            lastId.set(Math.max(lastId.get(), Integer.parseInt(w.getString("id"))));
        }

        Server.route(API + "get_district", req -> success("districts_info", data.getJSONArray("districts")));
        Server.route(API + "get_thana", req ->
                success("thana_info", Server.where(data.getJSONArray("thanas"), "district", req.param("district"))));
        Server.route(API + "get_code", req ->
                success("code_info", Server.where(data.getJSONArray("codes"), "thana", req.param("thana"))));

        Server.route(API + "add_workshop", req -> {
            if (req.param("user_id").isEmpty() || req.param("market_name").isEmpty()) {
                return new JSONObject().put("success", false);
            }
            // an edit (the id of one of the user's workshops) updates that record; a photo not sent again stays
            JSONObject w = find(req.param("id"));
            boolean edit = w != null && w.getString("user_id").equals(req.param("user_id"));
            String id = edit ? w.getString("id") : String.valueOf(lastId.incrementAndGet());
            if (!edit) {
                w = new JSONObject().put("id", id);
            }
            for (String field : FIELDS) {
                w.put(field, req.param(field));
            }
            for (int n = 1; n <= 3; n++) {
                byte[] photo = req.files.get("market_photo_" + n);
                String name = edit ? w.getString("market_photo_" + n) : "";
                if (photo != null) {
                    name = "workshop_" + id + "_" + n + ".jpg";
                    Server.keepUpload(PHOTOS, name, photo);
                }
                w.put("market_photo_" + n, name);
            }
            if (!edit) {
                workshops.add(w);
            }
            return new JSONObject().put("success", true);
        });

        Server.route(API + "my_workshop_search_by_user_id", req -> {
            JSONArray mine = new JSONArray();
            for (JSONObject w : workshops) {
                if (w.getString("user_id").equals(req.param("user_id"))) {
                    mine.put(new JSONObject().put("id", w.getString("id"))
                            .put("workshop_name", w.getString("market_name"))
                            .put("workshop_address", w.getString("market_address"))
                            .put("user_id", w.getString("user_id"))
                            .put("latitude", w.getString("latitude"))
                            .put("longitude", w.getString("longitude"))
                            .put("contact_number", w.getString("contact_person_or_business_number"))
                            .put("business_category", w.getString("business_category")));
                }
            }
            return mine.length() == 0 ? new JSONObject().put("success", false) : success("my_workshop_dtls", mine);
        });

        Server.route(API + "workshop_details", req -> {
            JSONObject w = find(req.param("id"));
            if (w == null) {
                return new JSONObject().put("success", false);
            }
            JSONObject details = new JSONObject(w.toString());
            for (int n = 1; n <= 3; n++) {
                String name = w.getString("market_photo_" + n);
                details.put("market_photo_" + n, name.isEmpty() ? "" : photoUrl(name));
            }
            return success("workshop_dtls", new JSONArray().put(details));
        });

        Server.route(API + "workshop_delete", req -> {
            JSONObject w = find(req.param("id"));
            return new JSONObject().put("success", w != null && workshops.remove(w));
        });
    }

    /** The enlisted workshop with this id, or null. */
    public static JSONObject find(String id) {
        for (JSONObject w : workshops) {
            if (w.optString("id").equals(id)) {
                return w;
            }
        }
        return null;
    }

    /** Where the app loads a stored photo from (URLs.img_url + folder + name). */
    static String photoUrl(String name) {
        return "https://" + Server.HOST + "/images-customizer/my-image/" + PHOTOS + "/" + name;
    }

    /** {"success":true, key:list}, the carlife API's answer. */
    private static JSONObject success(String key, JSONArray list) throws Exception {
        return new JSONObject().put("success", true).put(key, list);
    }
}
