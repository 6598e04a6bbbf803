/*
 * Drives the account screens under Robolectric. Each test builds one activity from the intent the
 * previous screen started, types into its fields and clicks, then checks toasts, field errors, the
 * next started activity and what SessionManager holds. Before each test, TestSupport starts the
 * server the app talks to. The tests wait for its answers with TestSupport.idleUntil, mostly until
 * the current screen finishes. Sign-up reads the code the server recorded in AccountApi.signupOtps
 * and the stored user from AccountApi.users; the password reset reads AccountApi.resetOtps.
 */
package com.solvimex.mjlbl.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.solvimex.mjlbl.R;
import com.solvimex.mjlbl.TestSupport;
import com.solvimex.mjlbl.shared_preferences.SessionManager;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.AccountApi;

/** Sign in, sign up with its OTP, the forgotten password and sign out, each from the screen a user starts on. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * The application context, used to build intents by hand and to read the string resources that
     * name the action extra.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void start() {
        // Runs before every test, so each test gets a started server and FileProvider roots
        // cleared for its new files folder.
        TestSupport.startServer();
    }

    /** Taps Home's tile of a drawer entry. */
    static void tile(Activity home, String title) {
        LinearLayout tiles = home.findViewById(R.id.home_tiles);
        for (int i = 0; i < tiles.getChildCount(); i++) {
            // Every child of home_tiles is cast to TextView, so a child of any other kind would
            // throw ClassCastException. The text must match exactly, and only the first match is
            // clicked.
            if (((TextView) tiles.getChildAt(i)).getText().toString().equals(title)) {
                tiles.getChildAt(i).performClick();
                return;
            }
        }
        // Reached only when no tile matched; fail throws, so a caller never goes on without a
        // click having happened.
        fail("no tile " + title);
    }

    /** Taps the button that shows this text (the buttons that only android:onClick names). */
    static void tap(Activity activity, String text) {
        // Searches from the decor view, so the button may sit anywhere in the window's hierarchy,
        // dialogs aside.
        View view = withText(activity.getWindow().getDecorView(), text);
        if (view == null) {
            fail("nothing shows " + text);
        }
        view.performClick();
    }

    /**
     * Depth-first in child order: returns the first Button whose text equals the given text
     * exactly, or null when none in the subtree does. Plain TextViews with that text are passed
     * over.
     */
    private static View withText(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Sets the text at once through setText, with no key events. The id must belong to an EditText
     * or the cast throws.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void toastSays(String text) {
        // Compares against the latest toast only. An earlier toast with other text keeps it
        // waiting until idleUntil's time limit ends the test.
        TestSupport.idleUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static String started(Activity activity) {
        // getNextStartedActivity removes the start from the shadow's queue, so a second call gives
        // the start after it, or null once the queue is empty.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * Picks an entry of a spinner and waits for the list that depends on it, then a little longer: a
     * spinner may report its selection twice, and the second answer must not come after the next pick.
     */
    private static void pick(Spinner spinner, String name, Spinner next) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (name.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
                // Lets the selection callback run before the dependent list is checked.
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
                if (next != null) {
                    // The dependent spinner counts as loaded once it has more than one entry.
                    TestSupport.idleUntil("the list after " + name, () -> next.getCount() > 1);
                }
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
                long settled = System.currentTimeMillis() + 500;
                // idleUntil keeps idling the looper until 500 ms of wall-clock time have passed,
                // so here the condition serves only as a timer.
                TestSupport.idleUntil("quiet", () -> System.currentTimeMillis() > settled);
                return;
            }
        }
        // Reached when no entry equals the name; fail throws.
        fail(name + " not offered");
    }

    @Test
    public void signInTellsAnEmptyFieldAndAWrongPasswordThenOpensHome() {
        // Home is set up fresh, and its Sign In tile must start Login. That intent is then used to
        // build Login, as the app would.
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        tile(home, "Sign In");
        Intent toLogin = shadowOf(home).getNextStartedActivity();
        assertEquals(Login.class.getName(), toLogin.getComponent().getClassName());
        Login login = Robolectric.buildActivity(Login.class, toLogin).setup().get();

        // With both fields empty, the click puts an error on each field and no toast appears.
        login.findViewById(R.id.login_btnLogin).performClick();
        assertEquals("Please provide your phone number or e-mail", ((EditText) login.findViewById(R.id.login_edtPhone)).getError().toString());
        assertEquals("Please provide your password", ((EditText) login.findViewById(R.id.login_edtPassword)).getError().toString());
        assertNull(ShadowToast.getTextOfLatestToast());

        // The right password for this number is karim123. This wrong one must draw the Wrong
        // password! toast and leave no session.
        type(login, R.id.login_edtPhone, "01811000002");
        type(login, R.id.login_edtPassword, "karim999");
        login.findViewById(R.id.login_btnLogin).performClick();
        toastSays("Wrong password!");
        assertFalse(new SessionManager(login).IsLoggedIn());

        type(login, R.id.login_edtPassword, "karim123");
        login.findViewById(R.id.login_btnLogin).performClick();
        // Success finishes Login and starts Home; the session then holds the account's id, name,
        // upazila and user type.
        TestSupport.idleUntil("Home", login::isFinishing);
        assertEquals(Home.class.getName(), started(login));
        SessionManager session = new SessionManager(login);
        assertEquals("2", session.GetCustomerIdFromSharedPreferences());
        assertEquals("Karim Traders", session.GetNameFromSharedPreferences());
        assertEquals("Tongi", session.GetUpazilaFromSharedPreferences());
        assertEquals("business", session.GetUserTypeFromSharedPreferences());
    }

    @Test
    public void signInThatAnotherScreenAskedForReturnsToIt() {
        // Login is opened with the appointment action extra, as a screen that needs a signed-in
        // user would open it.
        Intent asked = new Intent(context, Login.class)
                .putExtra(context.getString(R.string.intent_key_action), context.getString(R.string.intent_value_appointment));
        Login login = Robolectric.buildActivity(Login.class, asked).setup().get();
        type(login, R.id.login_edtPhone, "rahim@example.com");
        type(login, R.id.login_edtPassword, "rahim123");
        login.findViewById(R.id.login_btnLogin).performClick();
        TestSupport.idleUntil("signed in", login::isFinishing);
        // Login finishes but starts nothing, so control goes back to the screen below it instead
        // of to Home.
        assertNull(started(login));
        assertEquals("1", new SessionManager(login).GetCustomerIdFromSharedPreferences());
    }

    @Test
    public void signUpNeedsTheSentCodeThenRegistersAndOpensHome() throws Exception {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.login_txtSignup).performClick();
        SignUpMobileVerifyActivity verify = Robolectric.buildActivity(SignUpMobileVerifyActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        // Ten digits from the clock, so each run signs up a number it has not used before.
        // Example: a remainder of 345678 gives 1700345678, and with the leading 0 the phone is
        // 01700345678.
        String digits = String.format("17%08d", System.nanoTime() % 100_000_000L);
        type(verify, R.id.phoneNoEditText, digits);
        tap(verify, "Send OTP");
        // Send OTP finishes this screen once the server answers, and starts the code screen with
        // the phone number.
        TestSupport.idleUntil("the OTP screen", verify::isFinishing);
        String phone = "0" + digits;

        Intent toOtp = shadowOf(verify).getNextStartedActivity();
        assertEquals(phone, toOtp.getStringExtra("phone_number"));
        SignUpMobileVerifyOTPActivity otp = Robolectric.buildActivity(SignUpMobileVerifyOTPActivity.class, toOtp).setup().get();
        String code = AccountApi.signupOtps.get(phone);
        // The first code typed always differs from the real one: 1111 when the real code is 0000,
        // otherwise 0000. It must draw the invalid-code toast and keep the screen open.
        type(otp, R.id.otpEditText, code.equals("0000") ? "1111" : "0000");
        tap(otp, "Verify");
        toastSays("Invalid OTP! Please try again");
        assertFalse(otp.isFinishing());
        type(otp, R.id.otpEditText, code);
        tap(otp, "Verify");
        // The right code finishes the screen and passes the number on to the sign-up form as the
        // number extra.
        TestSupport.idleUntil("the form", otp::isFinishing);

        Intent toSignup = shadowOf(otp).getNextStartedActivity();
        assertEquals(phone, toSignup.getStringExtra("number"));
        Signup signup = Robolectric.buildActivity(Signup.class, toSignup).setup().get();
        Spinner division = signup.findViewById(R.id.user_division);
        Spinner district = signup.findViewById(R.id.user_district);
        Spinner upazila = signup.findViewById(R.id.user_upazila);
        // Divisions load over the network; the spinner has more than one entry once they arrive.
        TestSupport.idleUntil("divisions", () -> division.getCount() > 1);
        type(signup, R.id.signup_edtName, "Nadia Islam");
        // The digits go into the e-mail too, so it is also new on each run.
        type(signup, R.id.signup_edtEmail, "nadia" + digits + "@example.com");
        type(signup, R.id.signup_edtPassword, "nadia123");
        type(signup, R.id.signup_edtConfirm, "nadia123");
        type(signup, R.id.signup_edtAddress, "Lake Road, Tongi");
        // Each pick waits for the next spinner's list, so division, district and upazila must be
        // picked in this order.
        pick(division, "Dhaka", district);
        pick(district, "Gazipur", upazila);
        pick(upazila, "Tongi", null);
        signup.findViewById(R.id.signup_btnSignup).performClick();
        TestSupport.idleUntil("Home", signup::isFinishing);

        assertEquals(Home.class.getName(), started(signup));
        SessionManager session = new SessionManager(signup);
        assertTrue(session.IsLoggedIn());
        assertEquals(phone, session.GetMobileNumberFromSharedPreferences());
        assertEquals("Tongi", session.GetUpazilaFromSharedPreferences());
        JSONObject stored = null;
        // Scans every stored user and keeps the last one whose phone matches. If none matches,
        // stored stays null and getInt below throws.
        for (JSONObject user : AccountApi.users) {
            if (user.getString("phone").equals(phone)) {
                stored = user;
            }
        }
        assertEquals(session.GetCustomerIdFromSharedPreferences(), String.valueOf(stored.getInt("id")));
        // The upazila picked in the form is stored by its id.
        assertEquals("121", stored.getString("upazila_id"));
    }

    @Test
    public void forgottenPasswordSetsANewOneAndTheOldOneNoLongerSignsIn() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.login_txtForget).performClick();
        // The link starts ForgetPasswordActivity for a result, so Login can receive what it
        // returns later.
        ShadowActivity.IntentForResult forForget = shadowOf(login).getNextStartedActivityForResult();
        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class, forForget.intent).setup().get();
        type(forget, R.id.emailOrPhoneEditText, "selina@example.com");
        tap(forget, "Continue");
        // Continue starts the code screen for a result after the server answers. peek leaves that
        // start queued for the next line to take.
        TestSupport.idleUntil("the OTP screen", () -> shadowOf(forget).peekNextStartedActivityForResult() != null);

        ShadowActivity.IntentForResult forOtp = shadowOf(forget).getNextStartedActivityForResult();
        assertEquals(98, forOtp.requestCode);
        ForgetPasswordOTPActivity otp = Robolectric.buildActivity(ForgetPasswordOTPActivity.class, forOtp.intent).setup().get();
        // The reset code is keyed by the phone number of the account behind that e-mail.
        type(otp, R.id.otpEditText, AccountApi.resetOtps.get("01911000003"));
        type(otp, R.id.newPasswordEditText, "fresh456");
        type(otp, R.id.confirmPasswordEditText, "fresh456");
        tap(otp, "Reset Password");
        TestSupport.idleUntil("the new password", otp::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(otp).getResultCode());
        // Activities built one by one under Robolectric do not hand results to each other, so each
        // result is passed on by hand. The OTP screen's result goes to ForgetPasswordActivity,
        // which then finishes; its own result goes to Login, which fills the phone field with the
        // e-mail.
        shadowOf(forget).receiveResult(forOtp.intent, shadowOf(otp).getResultCode(), shadowOf(otp).getResultIntent());
        assertTrue(forget.isFinishing());
        shadowOf(login).receiveResult(forForget.intent, shadowOf(forget).getResultCode(), shadowOf(forget).getResultIntent());
        assertEquals("selina@example.com", ((EditText) login.findViewById(R.id.login_edtPhone)).getText().toString());

        // The old password now draws Wrong password!, and only the new one opens Home.
        type(login, R.id.login_edtPassword, "selina123");
        login.findViewById(R.id.login_btnLogin).performClick();
        toastSays("Wrong password!");
        type(login, R.id.login_edtPassword, "fresh456");
        login.findViewById(R.id.login_btnLogin).performClick();
        TestSupport.idleUntil("Home", login::isFinishing);
        assertEquals(Home.class.getName(), started(login));
    }

    @Test
    public void signOutEndsTheSessionAndLeadsToLogin() {
        SessionManager session = new SessionManager(context);
        // The session is written straight through SessionManager before Home is built, so Home
        // starts signed in.
        session.CreateLoginSession("1");
        session.CreateName("Rahim Uddin");
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        tile(home, "Sign Out");

        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(Login.class.getName(), next.getComponent().getClassName());
        // Login must be started with FLAG_ACTIVITY_CLEAR_TASK, which clears the task's back stack.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertFalse(session.IsLoggedIn());
        // After sign-out the getters return the signed-out values asserted here instead of the
        // user's id and name.
        assertEquals("userId", session.GetCustomerIdFromSharedPreferences());
        assertEquals("", session.GetNameFromSharedPreferences());
    }
}
