/*
 * Shows product rows in a list. Each row gets a Glide-loaded image, name, capacity in litres and
 * price, plus a struck-through old price and a net price when a discount applies, and stock and
 * gift icons. Tapping a row opens ViewProduct with that product passed in a one-element list.
 * Every visibility is set in both branches, because rows are reused and a recycled view would
 * otherwise keep the last product's state.
 */
package com.solvimex.mjlbl.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.style.StrikethroughSpan;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.solvimex.mjlbl.R;
import com.solvimex.mjlbl.activities.ViewProduct;
import com.solvimex.mjlbl.model.ProductItem;

import java.util.ArrayList;
import java.util.Locale;

public class ProductAdapter3 extends ArrayAdapter<ProductItem> {

    /**
     * Kept so Glide loads and the activity starts from the Context given at construction.
     */
    private Context context;


    public ProductAdapter3(Context context, ArrayList<ProductItem> productList) {
        super(context, R.layout.product_item, productList);

        this.context = context;
    }


    /**
     * One shared span instance is attached to the price text of every discounted row.
     */
    private static final StrikethroughSpan STRIKE_THROUGH_SPAN = new StrikethroughSpan();


    public View getView(final int position, View convertView, ViewGroup parent) {

        // getItem reads the product list handed to the super constructor.
        final ProductItem item = getItem(position);

        // Inflates only when there is no recycled row to reuse; otherwise the old row's views are
        // overwritten below.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.product_item, parent, false);
        }

        ImageView imgProduct = convertView.findViewById(R.id.productImage);
        ImageView imgStock = convertView.findViewById(R.id.productStock);
        ImageView imgGift = convertView.findViewById(R.id.productGift);
        TextView txtPrice = convertView.findViewById(R.id.productPrice);
        TextView txtNetPrice = convertView.findViewById(R.id.productPrice2);
        TextView txtCapacity = convertView.findViewById(R.id.productLitre);
        TextView txtTitle = convertView.findViewById(R.id.productName);
        CardView view_card = convertView.findViewById(R.id.product_card);

        Glide.with(context).load(item.getImageUrl()).into(imgProduct);
        txtTitle.setText(item.getName());
        txtCapacity.setText(item.getQuantity() + "L");

        if (item.getDiscount() > 0) {
            // SPANNABLE buffer type makes getText() return a Spannable, which the cast on the next
            // line relies on.
            txtPrice.setText(String.format(Locale.getDefault(), "BDT. %.2f", item.getPrice()), TextView.BufferType.SPANNABLE);
            Spannable spannable = (Spannable) txtPrice.getText();
            // The span runs from 0 to the full text length, so the prefix and the number are both
            // struck through.
            spannable.setSpan(STRIKE_THROUGH_SPAN, 0, txtPrice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Net price is price minus discount, e.g. price 500 and discount 50 show "BDT. 450.00"
            // beside the struck "BDT. 500.00".
            txtNetPrice.setText(String.format(Locale.getDefault(), "BDT. %.2f", item.getPrice() - item.getDiscount()));
            txtNetPrice.setVisibility(View.VISIBLE);
        } else {
            // A plain String replaces any spanned text from a recycled row, so no strike-through
            // carries over.
            txtPrice.setText(String.format(Locale.getDefault(), "BDT. %.2f", item.getPrice()));
            txtNetPrice.setVisibility(View.INVISIBLE);
        }

        // The stock icon appears only when the stock string is exactly "0".
        if (item.getStock().contentEquals("0")) {
            imgStock.setVisibility(View.VISIBLE);
        } else {
            imgStock.setVisibility(View.INVISIBLE);
        }

        // The gift icon appears only when the whole gift string matches Android's web-URL pattern.
        if (Patterns.WEB_URL.matcher(item.getGift()).matches()) {
            imgGift.setVisibility(View.VISIBLE);
        }else{
            imgGift.setVisibility(View.INVISIBLE);
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The product is wrapped in a list because it is sent as a parcelable array-list
                // extra under "product".
                ArrayList<ProductItem> arrProduct = new ArrayList<>();
                arrProduct.add(item);

                Intent intent = new Intent(ProductAdapter3.this.context, ViewProduct.class);
                intent.putParcelableArrayListExtra("product", arrProduct);
                ProductAdapter3.this.context.startActivity(intent);
            }
        });

        return convertView;
    }


}
