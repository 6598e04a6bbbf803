// Stand-in backend: products, industrial products, hot deals, tips and banners.
package standin;

public final class CatalogApi {
    private CatalogApi() {
    }

    static void register() {
    }
}
