// Stand-in backend: sign-in, sign-up, OTPs, profiles and attendance.
package standin;

public final class AccountApi {
    private AccountApi() {
    }

    static void register() {
    }
}
