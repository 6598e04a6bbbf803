/*
 * Wraps one private preferences file. Each Create method writes one string key, and each Get
 * method reads it back with "" as the default. CreateLoginSession sets the login state and
 * LogoutCustomer wipes it. Writes use apply(), so reads see the new value at once while the disk
 * write happens in the background. Logging out clears every key in the file, profile values
 * included, not only the login flag.
 */
package com.solvimex.mjlbl.shared_preferences;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.solvimex.mjlbl.activities.Login;

/**
 * The signed-in user's session and profile, kept in SharedPreferences. Getters never return null;
 * the customer id reads "userId" when no one is signed in.
 */
public class SessionManager {
    /**
     * These file and key names are what is stored on the device; renaming any of them makes values
     * saved under the old name unreadable.
     */
    private static final String PREF_NAME = "carlife_session";
    private static final String KEY_LOGGED_IN = "is_logged_in";
    private static final String KEY_CUSTOMER_ID = "customer_id";
    private static final String KEY_NAME = "name";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_LOCATION = "location";
    private static final String KEY_MOBILE = "mobile";
    private static final String KEY_DIVISION = "division";
    private static final String KEY_DISTRICT = "district";
    private static final String KEY_UPAZILA = "upazila";
    private static final String KEY_PROFILE_PHOTO = "profile_photo";
    private static final String KEY_COVER_PHOTO = "cover_photo";
    private static final String KEY_USER_TYPE = "user_type";
    private static final String KEY_ATTENDANCE = "attendance";

    private final SharedPreferences pref;
    private final Context context;

    public SessionManager(Context context) {
        this.context = context;
        this.pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * As with Editor.putString, a null value removes the key, so the matching getter then returns
     * "".
     */
    private void put(String key, String value) {
        pref.edit().putString(key, value).apply();
    }

    private String get(String key) {
        return pref.getString(key, "");
    }

    /**
     * The flag and the id go into one edit, so a reader never sees one without the other.
     */
    public void CreateLoginSession(String id) {
        pref.edit().putBoolean(KEY_LOGGED_IN, true).putString(KEY_CUSTOMER_ID, id).apply();
    }

    /**
     * Returns false until CreateLoginSession runs, and false again after LogoutCustomer.
     */
    public boolean IsLoggedIn() {
        return pref.getBoolean(KEY_LOGGED_IN, false);
    }

    /** Ends the session (every stored value goes) and opens Login in place of the screens before. */
    public void LogoutCustomer() {
        pref.edit().clear().apply();
        // NEW_TASK lets this start from a non-activity context. Together with CLEAR_TASK it
        // removes the screens already open, so Back cannot return to them.
        context.startActivity(new Intent(context, Login.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    public void CreateName(String name) {
        put(KEY_NAME, name);
    }

    public void CreateEmail(String email) {
        put(KEY_EMAIL, email);
    }

    public void CreateLocation(String location) {
        put(KEY_LOCATION, location);
    }

    public void CreateMobileNumber(String mobile) {
        put(KEY_MOBILE, mobile);
    }

    public void CreateDivision(String division) {
        put(KEY_DIVISION, division);
    }

    public void CreateDistrict(String district) {
        put(KEY_DISTRICT, district);
    }

    public void CreateUpazila(String upazila) {
        put(KEY_UPAZILA, upazila);
    }

    public void CreateProfilePhoto(String photo) {
        put(KEY_PROFILE_PHOTO, photo);
    }

    public void CreateCoverPhoto(String photo) {
        put(KEY_COVER_PHOTO, photo);
    }

    public void CreateUserType(String type) {
        put(KEY_USER_TYPE, type);
    }

    public void CreateAttendance(String datetime) {
        put(KEY_ATTENDANCE, datetime);
    }

    /**
     * Defaults to the literal "userId", not "". After LogoutCustomer this returns "userId", so
     * check IsLoggedIn() rather than testing for an empty string.
     */
    public String GetCustomerIdFromSharedPreferences() {
        return pref.getString(KEY_CUSTOMER_ID, "userId");
    }

    public String GetNameFromSharedPreferences() {
        return get(KEY_NAME);
    }

    public String GetEmailFromSharedPreferences() {
        return get(KEY_EMAIL);
    }

    public String GetLocationFromSharedPreferences() {
        return get(KEY_LOCATION);
    }

    public String GetMobileNumberFromSharedPreferences() {
        return get(KEY_MOBILE);
    }

    public String GetDivisionFromSharedPreferences() {
        return get(KEY_DIVISION);
    }

    public String GetDistrictFromSharedPreferences() {
        return get(KEY_DISTRICT);
    }

    public String GetUpazilaFromSharedPreferences() {
        return get(KEY_UPAZILA);
    }

    public String GetProfilePhotoFromSharedPreferences() {
        return get(KEY_PROFILE_PHOTO);
    }

    public String GetCoverPhotoFromSharedPreferences() {
        return get(KEY_COVER_PHOTO);
    }

    public String GetUserTypeFromSharedPreferences() {
        return get(KEY_USER_TYPE);
    }
}
