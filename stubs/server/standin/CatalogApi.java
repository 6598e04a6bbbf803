// Stand-in backend: products by category, industrial products, hot deals, car-care tips, banners, and the
// product, data-sheet and terms/about/privacy pages (stubs/data/catalog.json).
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public final class CatalogApi {
    /** The stored catalogue; tests may replace a list to see how the app tells an empty one. */
    public static JSONArray products, industrialProducts, hotDeals, tips, banners;
    private static JSONObject pages;
    /** How many banners were handed out: each call shows the next current banner. */
    private static final AtomicInteger bannerCalls = new AtomicInteger();

    private CatalogApi() {
    }

    static void register() throws Exception {
        JSONObject catalog = Server.data("catalog");
        products = catalog.getJSONArray("products");
        industrialProducts = catalog.getJSONArray("industrial_products");
        hotDeals = catalog.getJSONArray("hot_deals");
        tips = catalog.getJSONArray("tips");
        banners = catalog.getJSONArray("banners");
        pages = catalog.getJSONObject("pages");

        // the products of one category, by title
        Server.route("/apis/mobil-product-list", req -> {
            List<JSONObject> found = sortedBy(Server.where(products, "category", req.param("product_category_id")), "title", false);
            return found.isEmpty() ? Server.fail("No products in this category") : Server.ok(new JSONArray(found));
        });
        // the published industrial products, by title
        Server.route("/apis/mobil-industrial-product-list", req -> {
            List<JSONObject> found = sortedBy(Server.where(industrialProducts, "published", "true"), "title", false);
            return found.isEmpty() ? Server.fail("No products") : Server.ok(new JSONArray(found));
        });
        // the deals running today, newest first, with their age
        Server.route("/apis/mobil-hot-deals-list", req -> {
            List<JSONObject> found = sortedBy(current(hotDeals), "starts", true);
            for (JSONObject deal : found) {
                deal.put("time", age(deal.getString("starts")));
            }
            return found.isEmpty() ? Server.fail("No Hot Deals") : Server.ok(new JSONArray(found));
        });
        // every tip, newest first, with its age
        Server.route("/apis/mobil-car-maintenance-tips-list", req -> {
            List<JSONObject> found = sortedBy(tips, "posted", true);
            for (JSONObject tip : found) {
                tip.put("time", age(tip.getString("posted")));
            }
            return found.isEmpty() ? Server.fail("No tips") : Server.ok(new JSONArray(found));
        });
        // the banners in turn, of those running today
        Server.route("/apis/app-banner", req -> {
            List<JSONObject> running = current(banners);
            if (running.isEmpty()) {
                return Server.fail("No banner");
            }
            JSONObject banner = running.get(Math.floorMod(bannerCalls.getAndIncrement(), running.size()));
            return Server.ok(new JSONObject().put("filename", banner.getString("filename")));
        });
        // URLs.term, about, privacy and the banners' pages
        Server.route("/pages/display/", req -> {
            JSONObject page = pages.optJSONObject(req.rest);
            return page == null ? null : html(page.getString("title"), "<p>" + page.getString("body") + "</p>");
        });
        // a product's website page
        Server.route("/pages/product/", req -> {
            JSONObject p = product(req.rest);
            return p == null ? null : html(p.getString("title"), "<p><b>" + p.getString("product_oil_type") + "</b></p><p>"
                    + p.getString("description") + "</p>");
        });
        // a product's data sheet
        Server.route("/pages/data-sheet/", req -> {
            JSONObject p = product(req.rest);
            if (p == null) {
                return null;
            }
            StringBuilder rows = new StringBuilder("<table>");
            for (String[] row : new String[][]{{"Product", "title"}, {"Type", "product_oil_type"}, {"Pack (litres)", "quantity"},
                    {"Application", "description"}}) {
                if (p.has(row[1])) {
                    rows.append("<tr><th>").append(row[0]).append("</th><td>").append(p.getString(row[1])).append("</td></tr>");
                }
            }
            return html("Product Data Sheet: " + p.getString("title"), rows.append("</table>").toString());
        });
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
                + "</h1>" + body + "</body></html>";
    }

    /** A vehicle or industrial product by id, or null. */
    private static JSONObject product(String id) throws Exception {
        for (JSONArray list : new JSONArray[]{products, industrialProducts}) {
            JSONArray found = Server.where(list, "id", id);
            if (found.length() > 0) {
                return found.getJSONObject(0);
            }
        }
        return null;
    }

    /** The entries whose starts..ends holds today. */
    private static List<JSONObject> current(JSONArray list) throws Exception {
        String today = LocalDate.now().toString();
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.getJSONObject(i);
            if (o.getString("starts").compareTo(today) <= 0 && o.getString("ends").compareTo(today) >= 0) {
                found.add(o);
            }
        }
        return found;
    }

    /** Copies of the entries, sorted by a text field (ISO dates sort as text), the greatest first if asked. */
    private static List<JSONObject> sortedBy(JSONArray list, String field, boolean greatestFirst) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            out.add(list.getJSONObject(i));
        }
        return sortedBy(out, field, greatestFirst);
    }

    private static List<JSONObject> sortedBy(List<JSONObject> list, String field, boolean greatestFirst) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : list) {
            out.add(new JSONObject(o.toString()));
        }
        Comparator<JSONObject> order = Comparator.comparing(o -> o.optString(field));
        out.sort(greatestFirst ? order.reversed() : order);
        return out;
    }

    /** "Today", "1 day ago", "12 days ago". */
    private static String age(String date) {
        long days = ChronoUnit.DAYS.between(LocalDate.parse(date), LocalDate.now());
        return days <= 0 ? "Today" : days == 1 ? "1 day ago" : days + " days ago";
    }
}
