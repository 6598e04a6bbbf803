// Stand-in backend: workshops for appointments and the appointments. The districts, areas and workshops by
// vehicle come from stubs/data/appointments.json (place names from geo.json); the appointments are those the app
// books, kept in memory, listed per requester and per workshop owner, accepted, rejected or rescheduled. The
// workshops' owners are accounts of account.json, and a requester is named by the account's full name.
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class AppointmentApi {
    /** The booked appointments, with the fields add_appointment sent, their state and deny reason. */
    public static final List<JSONObject> appointments = new CopyOnWriteArrayList<>();
    private static final AtomicInteger nextId = new AtomicInteger(1);

    private AppointmentApi() {
    }

    static void register() throws Exception {
        JSONObject data = Server.data("appointments");
        JSONObject geo = Server.data("geo");
        JSONArray workshops = data.getJSONArray("workshops");

        // the districts where some workshop serves the vehicle, then the areas of a district that have workshops
        Server.route("/apis/mobil-service-appointment-district-list", req -> places(geo.getJSONArray("districts"),
                Server.where(workshops, "category", req.param("product_category_id")), "district", "No district found"));
        Server.route("/apis/mobil-service-appointment-upazila-list", req -> places(geo.getJSONArray("upazilas"),
                Server.where(workshops, "district", req.param("division_district_id")), "upazila", "No area found"));
        Server.route("/apis/mobil-service-appointment-workshop-list", req -> {
            JSONArray found = Server.where(Server.where(Server.where(workshops,
                    "category", req.param("product_category_id")),
                    "district", req.param("division_district_id")),
                    "upazila", req.param("division_district_upazila_id"));
            return found.length() == 0 ? Server.fail("No workshop found") : Server.ok(keyValues(found));
        });
        Server.route("/apis/mobil-service-appointment-workshop-details", req -> {
            JSONObject found = workshop(workshops, req.param("id"));
            return found == null ? Server.fail("No workshop found") : Server.ok(found);
        });

        Server.route("/carlife/carlife_api/add_appointment", req -> {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            format.setLenient(false);
            if (workshop(workshops, req.param("workshop_id")) == null
                    || req.param("appointment_user_id").isEmpty() || req.param("appointment_text").isEmpty()) {
                return new JSONObject().put("success", false);
            }
            try {
                format.parse(req.param("appointment_datetime"));
            } catch (java.text.ParseException e) {
                return new JSONObject().put("success", false);
            }
            // a reschedule (appointment_id of one of the user's appointments) moves it and makes it pending again
            JSONObject moved = null;
            for (JSONObject a : appointments) {
                if (a.getString("id").equals(req.param("appointment_id"))
                        && a.getString("appointment_user_id").equals(req.param("appointment_user_id"))) {
                    moved = a;
                }
            }
            String id = moved != null ? moved.getString("id") : String.valueOf(nextId.getAndIncrement());
            String photo = "";
            byte[] bytes = req.files.get("appointment_photo");
            if (bytes != null && bytes.length > 0) {
                String name = "appointment_" + id + ".jpg";
                Server.keepUpload("appointments", name, bytes);
                photo = "https://" + Server.HOST + "/images-customizer/my-image/appointments/" + name;
            }
            JSONObject a = moved != null ? moved : new JSONObject();
            a.put("id", id)
                    .put("workshop_id", req.param("workshop_id"))
                    .put("workshop_owner_id", req.param("workshop_owner_id"))
                    .put("appointment_user_id", req.param("appointment_user_id"))
                    .put("appointment_datetime", req.param("appointment_datetime"))
                    .put("appointment_text", req.param("appointment_text"))
                    .put("appointment_accept_reject", "0")
                    .put("deny_reason", "")
                    .put("appointment_photo", photo);
            if (moved == null) {
                appointments.add(a);
            }
            return new JSONObject().put("success", true).put("id", id);
        });

        // the user's own requests and the requests to the workshops the user owns, by date and time
        Server.route("/carlife/carlife_api/my_appointment", req -> {
            String user = req.param("user_id");
            List<JSONObject> mine = new ArrayList<>();
            for (JSONObject a : appointments) {
                if (user.equals(a.getString("appointment_user_id")) || user.equals(a.getString("workshop_owner_id"))) {
                    mine.add(a);
                }
            }
            if (mine.isEmpty()) {
                return new JSONObject().put("success", false).put("message", "No appointment found");
            }
            mine.sort(Comparator.comparing((JSONObject a) -> a.optString("appointment_datetime"))
                    .thenComparing(a -> Integer.parseInt(a.optString("id"))));
            JSONArray list = new JSONArray();
            for (JSONObject a : mine) {
                JSONObject row = new JSONObject(a.toString());
                JSONObject workshop = workshop(workshops, a.getString("workshop_id"));
                row.put("workshop_name", workshop == null ? "" : workshop.getString("name"));
                row.put("name", userName(a.getString("appointment_user_id")));
                list.put(row);
            }
            return new JSONObject().put("success", true).put("my_appointment_dtls", list);
        });

        // "1" accepts, "2" rejects with its reason
        Server.route("/carlife/carlife_api/accept_reject_appointment", req -> {
            String state = req.param("appointment_accept_reject");
            for (JSONObject a : appointments) {
                if (a.getString("id").equals(req.param("id")) && (state.equals("1") || state.equals("2"))) {
                    a.put("appointment_accept_reject", state);
                    a.put("deny_reason", state.equals("2") ? req.param("deny_reason") : "");
                    return new JSONObject().put("success", true);
                }
            }
            return new JSONObject().put("success", false);
        });
    }

    /** A workshop of the appointments' data, or one a user enlisted (WorkshopApi), in the details' shape; or null. */
    private static JSONObject workshop(JSONArray workshops, String id) throws Exception {
        JSONArray found = Server.where(workshops, "id", id);
        if (found.length() > 0) {
            return found.getJSONObject(0);
        }
        JSONObject enlisted = WorkshopApi.find(id);
        return enlisted == null ? null : new JSONObject().put("id", id).put("name", enlisted.getString("market_name"))
                .put("address", enlisted.getString("market_address"))
                .put("phone", enlisted.getString("contact_person_or_business_number"))
                .put("owner_id", enlisted.getString("user_id")).put("services", enlisted.getString("business_category"));
    }

    /** The places whose id some of the workshops name in their field, by name, as {key, value}. */
    private static JSONObject places(JSONArray all, JSONArray workshops, String field, String none) throws Exception {
        JSONArray found = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (Server.where(workshops, field, all.getJSONObject(i).optString("id")).length() > 0) {
                found.put(all.getJSONObject(i));
            }
        }
        return found.length() == 0 ? Server.fail(none) : Server.ok(keyValues(found));
    }

    /** [{key: id, value: name}] sorted by name. */
    private static JSONArray keyValues(JSONArray list) throws Exception {
        List<JSONObject> sorted = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            sorted.add(list.getJSONObject(i));
        }
        sorted.sort(Comparator.comparing(o -> o.optString("name")));
        JSONArray out = new JSONArray();
        for (JSONObject o : sorted) {
            out.put(new JSONObject().put("key", o.getString("id")).put("value", o.getString("name")));
        }
        return out;
    }

    /** The requester's full name from the accounts (AccountApi); one without an account is named by its id. */
    private static String userName(String id) {
        JSONObject account = AccountApi.byId(id);
        return account == null ? "Customer " + id : account.optString("full_name");
    }
}
