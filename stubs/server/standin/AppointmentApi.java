// Stand-in backend: workshops for appointments and the appointments.
package standin;

public final class AppointmentApi {
    private AppointmentApi() {
    }

    static void register() {
    }
}
