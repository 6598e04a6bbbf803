// Stand-in backend: delivery, coupons and orders.
package standin;

public final class ShopApi {
    private ShopApi() {
    }

    static void register() {
    }
}
