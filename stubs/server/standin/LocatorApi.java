// Stand-in backend: stores and their details.
package standin;

public final class LocatorApi {
    private LocatorApi() {
    }

    static void register() {
    }
}
