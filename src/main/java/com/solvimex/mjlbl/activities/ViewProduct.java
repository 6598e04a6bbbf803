/*
 * Shows one product, taken as the first element of a parcelable list extra. Its price, discount,
 * service charge, gift and stock decide which views show. The user picks a quantity of at least 1
 * with the minus and plus buttons. addToCart hands that quantity to DB_Cart, either for the
 * existing row with the product's id or as a new CartItem, and then closes the screen. The cart
 * object is opened in onCreate and is used only by addToCart.
 */
package com.solvimex.mjlbl.activities;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.solvimex.mjlbl.R;
import com.solvimex.mjlbl.database.DB_Cart;
import com.solvimex.mjlbl.model.CartItem;
import com.solvimex.mjlbl.model.ProductItem;
import com.solvimex.mjlbl.utils.DecimalFormatter;
import com.solvimex.mjlbl.utils.URLs;
import com.norbsoft.typefacehelper.TypefaceHelper;

import java.util.ArrayList;

/**
 * One shop product (extra "product": a one-item ArrayList of ProductItem) with a quantity and the
 * add-to-cart button. A product already in the cart gets the chosen quantity.
 */
public class ViewProduct extends AppCompatActivity {

    private ProductItem product;
    private DB_Cart cart;
    private TextView txtQuantity;
    /**
     * Starts at 1 and is shared by the two buttons and addToCart. Minus never takes it below 1,
     * and plus has no upper bound.
     */
    private int quantity = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_product);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar only after setSupportActionBar. The next line
        // adds the Up arrow.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        cart = new DB_Cart(this);
        // The extra must hold at least one product, because get(0) throws on an empty list. Only
        // the first item is used.
        ArrayList<ProductItem> products = getIntent().getParcelableArrayListExtra("product");
        product = products.get(0);
        setTitle(product.getName());

        // The image path is the base image URL, then "products/", then the product's image name.
        Glide.with(this).load(URLs.img_url + "products/" + product.getImageUrl())
                .into((ImageView) findViewById(R.id.view_imgProduct));
        ((TextView) findViewById(R.id.view_txtName)).setText(product.getName());
        ((TextView) findViewById(R.id.view_txtType)).setText(product.getOilType());
        ((TextView) findViewById(R.id.view_txtLitre)).setText(product.getQuantity() + "L");
        ((TextView) findViewById(R.id.view_txtDescription)).setText(product.getDescription());

        TextView price = findViewById(R.id.view_txtPrice);
        TextView price2 = findViewById(R.id.view_txtPrice2);
        price.setText("BDT " + DecimalFormatter.format(String.valueOf(product.getPrice())));
        // The discount is an amount subtracted from the price. For example, price 500 and discount
        // 50 strike through the 500 and show 450 on the second price line.
        if (product.getDiscount() > 0) {
            price.setPaintFlags(price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            price2.setText("BDT " + DecimalFormatter.format(String.valueOf(product.getPrice() - product.getDiscount())));
            price2.setVisibility(View.VISIBLE);
        }

        // The service line stays hidden unless the charge is positive.
        if (product.getServiceCharge() > 0) {
            TextView service = findViewById(R.id.view_txtService);
            service.setText("Oil change service available: BDT " + DecimalFormatter.format(String.valueOf(product.getServiceCharge())) + "/Item");
            service.setVisibility(View.VISIBLE);
        }

        // getGift must not be null. An empty string means no gift, so the gift layout stays
        // hidden.
        if (!product.getGift().isEmpty()) {
            ImageView gift = findViewById(R.id.view_imgGift);
            Glide.with(this).load(URLs.gift_url + product.getGift()).into(gift);
            findViewById(R.id.view_layoutGift).setVisibility(View.VISIBLE);
        }

        txtQuantity = findViewById(R.id.view_txtQuantity);
        findViewById(R.id.view_btnMinus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At 1 nothing happens, so the quantity never reaches 0.
                if (quantity > 1) {
                    quantity--;
                    txtQuantity.setText(String.valueOf(quantity));
                }
            }
        });
        findViewById(R.id.view_btnPlus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Not limited by the stock value. Any count the user taps up to is accepted.
                quantity++;
                txtQuantity.setText(String.valueOf(quantity));
            }
        });

        Button addToCart = findViewById(R.id.view_btnAddToCart);
        // Only a stock of "0" marks the product out of stock, as on the product cards.
        if (product.getStock().contentEquals("0")) {
            // A disabled button does not deliver clicks, so the listener below never runs for a
            // stock of "0".
            addToCart.setEnabled(false);
            addToCart.setText("Out of Stock");
        }
        addToCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addToCart();
            }
        });

        TypefaceHelper.typeface(this);
    }

    private void addToCart() {
        // Matched by product id. A product already in the cart is never inserted a second time
        // from here.
        if (cart.alreadyInCart(product.getProdID())) {
            // Only the id and the chosen quantity are passed. The rest of the product's data is
            // not written again.
            cart.updateCart(product.getProdID(), quantity);
            Toast.makeText(this, "Cart updated", Toast.LENGTH_SHORT).show();
        } else {
            // The cart keeps no position, label, description, oil type or links.
            cart.insertCart(new CartItem(-1, product.getCategory(), product.getProdID(), product.getName(),
                    product.getPrice(), product.getImageUrl(), product.getProdDescUrl(), String.valueOf(quantity), "",
                    product.getQuantity(), product.getDeliveryCharge(), product.getServiceCharge(), product.getStock(),
                    product.getDiscount(), product.getGift(), "", "", "", ""));
            Toast.makeText(this, "Added to cart", Toast.LENGTH_SHORT).show();
        }
        // Runs after either branch, returning to the previous screen.
        finish();
    }
}
