// Stand-in backend for the accounts: sign-up after a phone OTP, sign-in with a password check, the forgotten
// password (OTP, then a new password), profile edits with their photos (served under img_url + "users/") and
// the selfie attendance of the carlife API. An OTP is "sent" by printing it to stdout, the stand-in for the SMS.
// Users start from stubs/data/account.json; what the app sends is kept in memory.
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AccountApi {
    /** The users: id, full_name, email, phone, password, address, division_id, district_id, upazila_id, photo, cover_photo, user_type. */
    public static final List<JSONObject> users = new CopyOnWriteArrayList<>();
    /** The last sign-up code sent to each phone number. */
    public static final Map<String, String> signupOtps = new ConcurrentHashMap<>();
    /** The last password-reset code sent, by the account's phone number. */
    public static final Map<String, String> resetOtps = new ConcurrentHashMap<>();
    /** Phone numbers whose sign-up code was accepted: only these may register. */
    static final Set<String> verifiedPhones = ConcurrentHashMap.newKeySet();
    /** Phone numbers whose reset code was accepted: only these may set a new password, with that code. */
    static final Set<String> resetVerified = ConcurrentHashMap.newKeySet();
    /** The selfie attendances: user_id, latitude, longitude, photo, datetime. */
    public static final List<JSONObject> attendance = new CopyOnWriteArrayList<>();
    private static final Random random = new Random();

    private AccountApi() {
    }

    static void register() throws Exception {
        JSONArray seed = Server.data("account").getJSONArray("users");
        for (int i = 0; i < seed.length(); i++) {
            users.add(seed.getJSONObject(i));
        }
        JSONObject geo = Server.data("geo");

        Server.route("/apis/phone-exists", req -> new JSONObject().put("status", byPhone(req.param("phone")) != null));

        Server.route("/apis/generate-signup-otp", req -> {
            String phone = req.param("phone_number");
            if (!phone.matches("01[0-9]{9}")) {
                return Server.fail("Please provide a valid mobile number");
            }
            signupOtps.put(phone, sms(phone));
            return new JSONObject().put("status", true).put("message", "OTP sent to " + phone);
        });

        Server.route("/apis/verify-signup-otp", req -> {
            String phone = req.param("phone_number");
            if (req.param("otp").isEmpty() || !req.param("otp").equals(signupOtps.get(phone))) {
                return Server.fail("Invalid OTP! Please try again");
            }
            signupOtps.remove(phone);
            verifiedPhones.add(phone);
            return new JSONObject().put("status", true).put("message", "Mobile number verified");
        });

        Server.route("/apis/mobil-user-registration", req -> {
            String phone = req.param("phone");
            if (!verifiedPhones.contains(phone)) {
                return Server.fail("Mobile number is not verified");
            }
            if (byPhone(phone) != null) {
                return Server.fail("Number already registered");
            }
            if (req.param("full_name").isEmpty() || req.param("password").length() < 4
                    || !req.param("password").equals(req.param("retype_password"))) {
                return Server.fail("Please provide your name and a password");
            }
            JSONObject user = new JSONObject()
                    .put("id", nextId())
                    .put("full_name", req.param("full_name"))
                    .put("email", req.param("email"))
                    .put("phone", phone)
                    .put("password", req.param("password"))
                    .put("address", req.param("address"))
                    .put("division_id", req.param("division_id"))
                    .put("district_id", req.param("division_district_id"))
                    .put("upazila_id", req.param("division_district_upazila_id"))
                    .put("photo", "")
                    .put("cover_photo", "")
                    .put("user_type", "customer");
            users.add(user);
            verifiedPhones.remove(phone);
            return Server.ok(new JSONObject().put("id", String.valueOf(user.getInt("id"))));
        });

        Server.route("/apis/mobil-user-signin", req -> {
            JSONObject user = byPhoneOrEmail(req.param("email_or_phone"));
            if (user == null) {
                return Server.fail("No account with this phone number or e-mail");
            }
            if (!user.getString("password").equals(req.param("password"))) {
                return Server.fail("Wrong password!");
            }
            return Server.ok(new JSONObject()
                    .put("id", String.valueOf(user.getInt("id")))
                    .put("full_name", user.getString("full_name"))
                    .put("email", user.getString("email"))
                    .put("phone", user.getString("phone"))
                    .put("address", user.getString("address"))
                    .put("division", name(geo.getJSONArray("divisions"), user.getString("division_id")))
                    .put("district", name(geo.getJSONArray("districts"), user.getString("district_id")))
                    .put("upazila", name(geo.getJSONArray("upazilas"), user.getString("upazila_id")))
                    .put("photo", user.getString("photo"))
                    .put("cover_photo", user.getString("cover_photo"))
                    .put("user_type", user.getString("user_type")));
        });

        Server.route("/apis/generate-forgot-password-otp", req -> {
            JSONObject user = byPhoneOrEmail(req.param("email_or_phone"));
            if (user == null) {
                return Server.fail("No account with this phone number or e-mail");
            }
            String phone = user.getString("phone");
            resetVerified.remove(phone);
            resetOtps.put(phone, sms(phone));
            return new JSONObject().put("status", true).put("message", "OTP sent to the phone of your account");
        });

        Server.route("/apis/verify-forgot-password-otp", req -> {
            JSONObject user = byPhoneOrEmail(req.param("email_or_phone"));
            if (user == null || req.param("otp").isEmpty() || !req.param("otp").equals(resetOtps.get(user.getString("phone")))) {
                return Server.fail("Invalid OTP! Please try again");
            }
            resetVerified.add(user.getString("phone"));
            return new JSONObject().put("status", true).put("message", "OTP verified");
        });

        Server.route("/apis/mobil-forget-user-password", req -> {
            JSONObject user = byPhoneOrEmail(req.param("email_or_phone"));
            if (user == null || !resetVerified.contains(user.getString("phone"))
                    || !req.param("otp").equals(resetOtps.get(user.getString("phone")))) {
                return Server.fail("Please verify the OTP first");
            }
            if (req.param("password").length() < 4) {
                return Server.fail("Please provide a minimum 4 digit password");
            }
            user.put("password", req.param("password"));
            resetOtps.remove(user.getString("phone"));
            resetVerified.remove(user.getString("phone"));
            return new JSONObject().put("status", true).put("message", "Password changed");
        });

        Server.route("/apis/mobil-user-edit-profile", req -> {
            JSONObject user = byId(req.param("user_id"));
            if (user == null) {
                return Server.fail("No such user");
            }
            user.put("full_name", req.param("full_name"))
                    .put("address", req.param("address"))
                    .put("email", req.param("email"))
                    .put("phone", req.param("phone"))
                    .put("division_id", req.param("division_id"))
                    .put("district_id", req.param("division_district_id"))
                    .put("upazila_id", req.param("division_district_upazila_id"));
            if (!req.param("password").isEmpty()) {
                user.put("password", req.param("password"));
            }
            long now = System.currentTimeMillis();
            if (req.files.containsKey("photo")) {
                String name = "user_" + user.getInt("id") + "_photo_" + now + ".jpg";
                Server.keepUpload("users", name, req.files.get("photo"));
                user.put("photo", name);
            }
            if (req.files.containsKey("cover_photo")) {
                String name = "user_" + user.getInt("id") + "_cover_" + now + ".jpg";
                Server.keepUpload("users", name, req.files.get("cover_photo"));
                user.put("cover_photo", name);
            }
            return Server.ok(new JSONObject().put("photo", user.getString("photo")).put("cover_photo", user.getString("cover_photo")));
        });

        Server.route("/carlife/saveLoginInfo", req -> {
            JSONObject user = byId(req.param("user_id"));
            byte[] photo = req.files.get("file_name");
            if (user == null || photo == null || photo.length == 0) {
                return new JSONObject().put("success", false).put("message", user == null ? "No such user" : "No picture");
            }
            String datetime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
            String name = "selfie_" + user.getInt("id") + "_" + System.currentTimeMillis() + ".jpg";
            Server.keepUpload("attendance", name, photo);
            attendance.add(new JSONObject()
                    .put("user_id", req.param("user_id"))
                    .put("latitude", Double.parseDouble(req.param("latitude")))
                    .put("longitude", Double.parseDouble(req.param("longitude")))
                    .put("photo", name)
                    .put("datetime", datetime));
            return new JSONObject().put("success", true).put("datetime", datetime);
        });
    }

    /** Prints the code as the SMS that would carry it, and returns it. */
    private static String sms(String phone) {
        String code = String.format(Locale.US, "%04d", random.nextInt(10000));
        System.out.println("SMS to " + phone + ": your Car Life code is " + code);
        return code;
    }

    private static synchronized int nextId() {
        int max = 0;
        for (JSONObject u : users) {
            max = Math.max(max, u.optInt("id"));
        }
        return max + 1;
    }

    static JSONObject byId(String id) {
        for (JSONObject u : users) {
            if (String.valueOf(u.optInt("id")).equals(id)) {
                return u;
            }
        }
        return null;
    }

    private static JSONObject byPhone(String phone) {
        for (JSONObject u : users) {
            if (u.optString("phone").equals(phone)) {
                return u;
            }
        }
        return null;
    }

    private static JSONObject byPhoneOrEmail(String who) {
        for (JSONObject u : users) {
            if (!who.isEmpty() && (u.optString("phone").equals(who) || u.optString("email").equalsIgnoreCase(who))) {
                return u;
            }
        }
        return null;
    }

    /** The name of a division, district or upazila by its id, or "" for none. */
    private static String name(JSONArray places, String id) {
        for (int i = 0; i < places.length(); i++) {
            JSONObject p = places.optJSONObject(i);
            if (String.valueOf(p.optInt("id")).equals(id)) {
                return p.optString("name");
            }
        }
        return "";
    }
}
