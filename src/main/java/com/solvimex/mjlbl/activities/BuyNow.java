/*
 * Builds a tabbed shop with four pages (Car, Bus & Truck, Motorcycle and Industrial), a cart badge
 * that opens checkout and a history button. Each of the first three pages POSTs its category id to
 * the product list endpoint through the VolleySingleton queue. It parses the JSON reply into
 * ProductItem rows, with the price chosen by the stored user type and the service charge, discount
 * and gift folded in, and shows them in a two-column grid. The Industrial page only holds a button
 * to IndustrialProducts. Tapping a product opens ViewProduct with that product as an extra, and
 * the cart count is read from DB_Cart on each resume.
 */
package com.solvimex.mjlbl.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.tabs.TabLayout;
import com.solvimex.mjlbl.R;
import com.solvimex.mjlbl.adapters.ProductAdapter;
import com.solvimex.mjlbl.database.DB_Cart;
import com.solvimex.mjlbl.model.ProductItem;
import com.solvimex.mjlbl.model.VolleySingleton;
import com.solvimex.mjlbl.shared_preferences.SessionManager;
import com.solvimex.mjlbl.utils.URLs;
import com.norbsoft.typefacehelper.TypefaceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BuyNow extends AppCompatActivity {
    /**
     * Tab titles by page position; getPageTitle indexes this array, so it needs at least as many
     * entries as getCount returns.
     */
    private static final String[] titles = new String[]{"Car","Bus & Truck","Motorcycle","Industrial"};
    /**
     * Category ids sent to the server, indexed by the same page position: page 0 sends "1", page 1
     * "2", page 2 "3".
     */
    private static final String[] Ids = new String[]{"1","2","3","0"};
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    public ProgressDialog dialog;
    private DB_Cart cartDB;
    private LinearLayout cartHolder;
    private TextView cartCounter;
    private ImageView history;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_now);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        initDialog();
        cartDB = new DB_Cart(this);
        cartHolder = findViewById(R.id.cart_holder);
        cartCounter = findViewById(R.id.number_of_carts);
        history = findViewById(R.id.historyimageView);

        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        mViewPager = findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(mViewPager);

        cartHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checkout opens only when the cart database holds at least one entry; an empty
                // cart shows a toast instead.
                if(cartDB.cartCount()>0) {
                    Intent intent = new Intent(BuyNow.this, Checkout.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(BuyNow.this, "Add some product to the cart first", Toast.LENGTH_SHORT).show();
                }
            }
        });
        history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(BuyNow.this, PurchaseHistory.class);
                startActivity(intent);
            }
        });

        TypefaceHelper.typeface(this);
    }

    private void initDialog() {
        dialog = new ProgressDialog(this);
        dialog.setTitle("loading products...");
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on each resume rather than once in onCreate, so the badge shows changes made
        // to the cart on other screens.
        cartCounter.setText(String.valueOf(cartDB.cartCount()));
    }



    /**
     * The FragmentPagerAdapter base calls getItem only when no fragment exists yet for a position,
     * and it keeps the created fragments in the FragmentManager.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 3, the Industrial tab, gets the button page; positions 0 to 2 get a product
            // grid loaded by category.
            if(position==3){
                return ProductFragmentNew.newInstance(position);
            }else{
                return ProductFragment.newInstance(position);
            }

        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {

            // Four pages match the four entries in titles and Ids; a higher count without longer
            // arrays would make getPageTitle throw ArrayIndexOutOfBoundsException.
            return 4;
        }
    }

    public static class ProductFragmentNew extends Fragment {

        private static final String ARG_SECTION_NUMBER = "section_number";

        /**
         * The position travels in the arguments bundle rather than a constructor, so it survives
         * the framework recreating the fragment through its no-argument constructor.
         */
        public static ProductFragmentNew newInstance(int sectionNumber) {

            ProductFragmentNew fragment = new ProductFragmentNew();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            // attachToRoot is false because the ViewPager adds the page view itself.
            View rootView = inflater.inflate(R.layout.fragment_buy_now_new, container, false);
            Button button = rootView.findViewById(R.id.button);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(getActivity(), IndustrialProducts.class);
                    startActivity(intent);
                }
            });


            return rootView;
        }

    }

    public static class ProductFragment extends Fragment {


        private ProductAdapter adapter;
        private ProgressDialog pDialog;
        private static final String ARG_SECTION_NUMBER = "section_number";
        private RecyclerView productList;
        ArrayList<ProductItem> items;

        public static ProductFragment newInstance(int sectionNumber) {

            ProductFragment fragment = new ProductFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            View rootView = inflater.inflate(R.layout.fragment_buy_now, container, false);
            items = new ArrayList<>();
            productList = rootView.findViewById(R.id.productList);
            // The adapter wraps this same list object, so later clear and add calls on items
            // change what the grid shows once it is notified.
            adapter = new ProductAdapter(getActivity(), items);
            productList.setHasFixedSize(true);
            GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
            productList.setLayoutManager(layoutManager);
            adapter.setProductClickListener(new ProductAdapter.OnProductClickListener() {
                @Override
                public void onClick(ProductItem product) {
                    // Resolves to the private startActivity(ProductItem) overload below, not the
                    // framework's Intent version.
                    startActivity(product);
                }
            });
            productList.setAdapter(adapter);

            Bundle args = getArguments();
            // Without arguments the page falls back to position 0 and loads category "1".
            int position = 0;
            if (args != null) {
                position = args.getInt(ARG_SECTION_NUMBER);
            }
            Log.d("Product","Product List: "+position);
            loadProducts(Ids[position]);
            return rootView;
        }

        /**
         * Tells the adapter the whole list changed and asks the RecyclerView to redraw; it is
         * called only after a parse completes without an exception.
         */
        private void updateProducts() {
            adapter.notifyDataSetChanged();
            productList.invalidate();
        }

        /**
         * Wraps the single product in a list because it is sent through
         * putParcelableArrayListExtra under "product"; the inner startActivity(intent) is
         * Fragment.startActivity(Intent), not a recursive call.
         */
        private void startActivity(ProductItem product) {

            final ArrayList<ProductItem> products = new ArrayList<>();
            products.add(product);

            Intent intent = new Intent(getActivity(), ViewProduct.class);
            intent.putParcelableArrayListExtra("product", products);
            startActivity(intent);
        }

        private void loadProducts(final String Id) {
            // A new dialog is made per load and is dismissed by both the success and the error
            // listener, unless the user has left the shop before the answer.
            pDialog=new ProgressDialog(getActivity());
            pDialog.setMessage("Loading...");
            pDialog.show();
            StringRequest request=new StringRequest(Request.Method.POST, URLs.product_list, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (getActivity() == null) {
                        return;
                    }
                    pDialog.dismiss();
                    // Clears the old rows before parsing, so a reload replaces the list rather
                    // than appending to it.
                    items.clear();
                    Log.d("TAG", "onResponse: "+response);
                    try {
                        String product_id,product_title,product_image,product_link;
                        float product_price;
                        SessionManager sessionManager=new SessionManager(getContext());
                        String userType = sessionManager.GetUserTypeFromSharedPreferences();
                        JSONObject jsonObject=new JSONObject(response);
                        // Rows are parsed only when the reply's "status" is true; otherwise the
                        // cleared list is left as is and the adapter is not notified.
                        if(jsonObject.getBoolean("status")) {
                            JSONArray data = jsonObject.getJSONArray("data");
                            for (int i = 0; i < data.length(); i++) {
                                String productStock;
                                JSONObject obj = data.getJSONObject(i);
                                product_id = obj.getString("id");
                                product_title = obj.getString("title");
                                String product_price_s;
                                System.out.println(userType);
                                // Business users get "business_price" and everyone else
                                // "selling_price"; a non-numeric price makes parseFloat throw,
                                // which ends the whole parse in the catch below.
                                if(userType.contentEquals("business")){
                                     product_price_s = obj.getString("business_price");
                                }else{
                                     product_price_s = obj.getString("selling_price");
                                }
                                product_price = Float.parseFloat(product_price_s);
                                product_image = obj.getString("featured_image");
                                product_link = obj.getString("website_link");
                                final String webSite = obj.getString("website_link");
                                final String quantity = obj.getString("quantity");
                                final int productDeliveryCharge = 0;
                                String product_desc = obj.getString("description");
                                String product_oil_type = obj.getString("product_oil_type");
                                String product_virtual_link = obj.getString("download_link");
                                int productServiceCharge = 0;
                                // isNull is true for a missing key or a JSON null, and either
                                // leaves the charge at 0; otherwise the object's integer "amount"
                                // is used.
                                if (!obj.isNull("product_service_charge")) {
                                    JSONObject productServiceChargeObj = obj.getJSONObject("product_service_charge");
                                    System.out.println("Product:::"+product_title+":::"+productServiceChargeObj.toString());
                                    productServiceCharge = productServiceChargeObj.getInt("amount");
                                }
                                // The boolean "in_stock" becomes the string "1" or "0".
                                if (obj.getBoolean("in_stock")){
                                    productStock = "1";
                                }else {
                                    productStock = "0";
                                }

                                // A flat discount keeps "amount". A percentage discount is price *
                                // percent / 100 rounded down, capped at max_amount; for example,
                                // price "250.50" at 15% gives 37, or 30 if max_amount is 30.
                                // Any other type yields 0.
                                int productDiscountAmount = 0;
                                if (!obj.isNull("product_discount")){
                                    JSONObject productDisc = obj.getJSONObject("product_discount");
                                    String discountType = productDisc.getString("discount_type");
                                    productDiscountAmount = productDisc.getInt("amount");
                                    int productMaxDiscountAmount = productDisc.getInt("max_amount");
                                    int productDiscountPercent = productDisc.getInt("discount_percent");
                                    // a flat discount keeps the given amount
                                    if (!discountType.contentEquals("flat")) {
                                        if(discountType.contentEquals("percentage")){
                                            float productDiscAmountTemp = Float.parseFloat(product_price_s);
                                            // The cast applies before the division, so price times
                                            // percent is truncated to an int first and the integer
                                            // division by 100 then drops what remains.
                                            productDiscountAmount = (int) (productDiscAmountTemp * productDiscountPercent)/100;
                                            if (productDiscountAmount > productMaxDiscountAmount){ productDiscountAmount = productMaxDiscountAmount;}
                                        } else {
                                            productDiscountAmount = 0;
                                        }
                                    }
                                }
                                String productGiftImage = "";
                                // The gift image stays the empty string when "product_gift" is
                                // missing or null.
                                if (!obj.isNull("product_gift")){
                                    JSONObject productGift = obj.getJSONObject("product_gift");
                                    productGiftImage = productGift.getString("image");
                                }
                                // The loop index i is the row's position and Id is the category
                                // this page asked for; the delivery charge passed here is always
                                // 0.
                                ProductItem item = new ProductItem(i, Id, product_id, product_title, product_price, product_image, product_link, "", quantity, productDeliveryCharge, productServiceCharge, productStock, productDiscountAmount, productGiftImage, product_desc, product_oil_type, product_virtual_link, webSite);
                                items.add(item);
                            }
                            updateProducts();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
                    }


                }
            },new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (getActivity() == null) {
                        return;
                    }
                    pDialog.dismiss();
                    Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
                }
            }){
                // Volley sends these params as the form-encoded POST body; the category id is the
                // only field.
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String,String> param=new HashMap<>();
                    param.put("product_category_id",Id);
                    return param;
                }
            };
            // Volley delivers both listeners on the main thread, which is why they can touch the
            // dialog, the list and the toast directly.
            VolleySingleton.getInstance(getActivity()).addToRequestQueue(request);
        }
    }
}
