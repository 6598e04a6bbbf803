/*
 * Adapts a list of ProductItem to an AdapterView, inflating product_item only when no recycled
 * view is given and keeping the looked-up views in a ViewHolder stored as the view's tag. Each
 * call binds image, name, litre size and price, striking through the full price and showing "BDT.
 * %.2f" of price − discount when there is a discount. The stock and gift marks are decided
 * separately. Tapping a row opens ViewProduct with the item wrapped in a one-element list under
 * the extra "product".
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

public class ProductAdapter2 extends ArrayAdapter<ProductItem> {

    private static final StrikethroughSpan STRIKE_THROUGH_SPAN = new StrikethroughSpan();
    private Context context;

    public ProductAdapter2(Context context, ArrayList<ProductItem> productItems) {
        // The layout is passed to ArrayAdapter, but getView inflates its own views and never calls
        // super.getView.
        super(context, R.layout.product_item, productItems);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        final ProductItem item = getItem(position);

        // A null convertView means no recycled row, so views are inflated and looked up once and
        // the holder is kept in the view's tag.
        if (convertView==null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.product_item, parent, false);
            holder.productImage = convertView.findViewById(R.id.productImage);
            holder.productStock = convertView.findViewById(R.id.productStock);
            holder.productGift = convertView.findViewById(R.id.productGift);
            holder.price = convertView.findViewById(R.id.productPrice);
            holder.price2 = convertView.findViewById(R.id.productPrice2);
            holder.litre = convertView.findViewById(R.id.productLitre);
            holder.name = convertView.findViewById(R.id.productName);
            holder.container = convertView
                    .findViewById(R.id.product_card);
            convertView.setTag(holder);

        } else {
            // A recycled view's tag holds the holder made when that view was first inflated.
            holder = (ViewHolder) convertView.getTag();
        }

        // getImageUrl is used as the whole load target here, with no base address added.
        Glide.with(context).load(item.getImageUrl()).into(holder.productImage);
        holder.name.setText(item.getName());
        holder.litre.setText(item.getQuantity() + "L");
        if (item.getDiscount() > 0) {
            // Example: price 500 gives "BDT. 500.00" where the locale's decimal mark is a dot; the
            // struck-through span spans that whole string.
            String formatted = String.format(Locale.getDefault(), "BDT. %.2f", Float.valueOf(item.getPrice()));
            holder.price.setText(formatted, TextView.BufferType.SPANNABLE);
            ((Spannable) holder.price.getText()).setSpan(STRIKE_THROUGH_SPAN, 0, formatted.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.price2.setText(String.format(Locale.getDefault(), "BDT. %.2f", Float.valueOf(item.getPrice() - item.getDiscount())));
            holder.price2.setVisibility(View.VISIBLE);
        } else {
            holder.price.setText(String.format(Locale.getDefault(), "BDT. %.2f", Float.valueOf(item.getPrice())));
            holder.price2.setVisibility(View.INVISIBLE);
        }

        // Only a stock of exactly "0" counts as out of stock; "00" or "" do not.
        if (item.getStock().contentEquals("0")) {
            holder.productStock.setVisibility(View.VISIBLE);
        } else {
            holder.productStock.setVisibility(View.INVISIBLE);
        }
        // Checked whatever the stock, so an out-of-stock item with a URL gift shows both marks.
        if (Patterns.WEB_URL.matcher(item.getGift()).matches()) {
            holder.productGift.setVisibility(View.VISIBLE);
        } else {
            holder.productGift.setVisibility(View.INVISIBLE);
        }

        // Set again on each getView so the click always uses the item bound in this call, not one
        // from an earlier use of the recycled view.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<ProductItem> productItems = new ArrayList<ProductItem>();
                productItems.add(item);
                Intent intent = new Intent(context, ViewProduct.class);
                // The item travels as a one-element ArrayList because putParcelableArrayListExtra
                // takes a list.
                intent.putParcelableArrayListExtra("product",productItems);
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Filled in once per inflated row and then reused through the view's tag.
     */
    private static class ViewHolder{
        private ImageView productImage,productStock,productGift;
        private TextView price, name, litre, price2;
        private CardView container;

    }
}
