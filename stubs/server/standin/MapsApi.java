// Stand-in backend: the distance web service.
package standin;

public final class MapsApi {
    private MapsApi() {
    }

    static void register() {
    }
}
