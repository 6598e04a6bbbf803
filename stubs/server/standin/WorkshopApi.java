// Stand-in backend: enlisted workshops and their places.
package standin;

public final class WorkshopApi {
    private WorkshopApi() {
    }

    static void register() {
    }
}
