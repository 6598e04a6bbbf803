/*
 * Holds the app's server addresses as compile-time constants. Most API endpoints are base_url
 * followed by a path name, and the gift and banner image paths build on img_url. The terms, about
 * and privacy pages are separate full page addresses outside the API base. Since the endpoints are
 * joined by plain concatenation, the address a request goes to is fixed when the code compiles,
 * and changing base_url or img_url moves every address built from it.
 */
package com.solvimex.mjlbl.utils;

public class URLs {
    /**
     * The trailing slash matters, because every endpoint appends its path with no separator.
     */
    public static final String base_url = "https://portal.lubeshop.example/apis/";

    /**
     * The trailing slash lets callers append a folder, as gift_url does with "gifts/" and AdLoader
     * does with "banners/" plus a filename.
     */
    public static final String img_url = "https://portal.lubeshop.example/images-customizer/my-image/";

    public static final String gift_url = img_url + "gifts/";

    /**
     * Banner endpoint that AdLoader POSTs to, expecting a JSON reply with a "status" flag and a
     * "data" object that holds a filename.
     */
    public static final String ad_url = base_url + "app-banner";

    public static final String signin = base_url + "mobil-user-signin";

    public static final String register = base_url + "mobil-user-registration";

    public static final String profile_edit = base_url + "mobil-user-edit-profile";

    public static final String product_list = base_url + "mobil-product-list";

    public static final String store_locator = base_url + "mobil-store-locator-list";

    public static final String store_locator_details = base_url + "mobil-store-locator-details";


    public static final String district_list = base_url + "mobil-get-districts";

    public static final String upazila_list = base_url + "mobil-get-upazilas";

    public static final String division_list = base_url + "mobil-get-divisions";

    public static final String hot_deals_list = base_url + "mobil-hot-deals-list";

    public static final String industrial_product_list = base_url + "mobil-industrial-product-list";

    public static final String password_update = base_url + "mobil-change-user-password";

    public static final String photo_update= base_url + "mobil-update-user-photo";

    public static final String appointment_workshop_details = base_url + "mobil-service-appointment-workshop-details";

    public static final String appointment_workshop_list = base_url + "mobil-service-appointment-workshop-list";

    public static final String appointment_district_list = base_url + "mobil-service-appointment-district-list";

    public static final String appointment_thana_list = base_url + "mobil-service-appointment-upazila-list";

    public static final String car_tips_list = base_url + "mobil-car-maintenance-tips-list";

    public static final String order_product = base_url + "mobil-place-order";

    public static final String number_check = base_url + "phone-exists";

    public static final String delivery_district = base_url + "mobil-available-delivery-district";

    public static final String delivery_charge = base_url + "mobil-product-delivery-charges";

    public static final String service_charge= base_url + "mobil-product-service-charges";

    public static final String order_history= base_url + "mobil-my-order-history";

    public static final String coupon_check= base_url + "mobil-product-coupon-discounts";

    public static final String password_reset = base_url + "mobil-forget-user-password";

    public static final String error_log = base_url + "mobil-error-log";

    /**
     * The terms, about and privacy pages use full addresses, not base_url, so they do not follow
     * changes to the API base.
     */
    public static final String term = "https://portal.lubeshop.example/pages/display/terms-and-condition";

    public static final String about = "https://portal.lubeshop.example/pages/display/about-us";

    public static final String privacy = "https://portal.lubeshop.example/pages/display/privacy-policy";

    public static final String SIGNUP_OTP = base_url + "generate-signup-otp";

    public static final String SIGNUP_VERIFY_OTP = base_url + "verify-signup-otp";

    public static final String FORGET_PASSWORD = base_url + "generate-forgot-password-otp";

    public static final String FORGET_PASSWORD_OTP_VERIFY =  base_url + "verify-forgot-password-otp";
}
