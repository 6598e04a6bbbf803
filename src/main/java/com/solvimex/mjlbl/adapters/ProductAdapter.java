/*
 * Binds a grid of ProductItem cards: image from the products image folder, name, litre size and
 * price. When the discount is above zero the full price is struck through and the discounted price
 * appears in a second field. A stock of exactly "0" shows the out-of-stock mark; otherwise the
 * gift mark shows when the gift text is a web URL. A tap on a card passes the item now at that
 * position to the optional OnProductClickListener.
 */
package com.solvimex.mjlbl.adapters;

import android.content.Context;
import android.text.Spannable;
import android.text.style.StrikethroughSpan;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.solvimex.mjlbl.R;
import com.solvimex.mjlbl.model.ProductItem;
import com.solvimex.mjlbl.utils.DecimalFormatter;
import com.solvimex.mjlbl.utils.URLs;
import com.norbsoft.typefacehelper.TypefaceHelper;

import java.util.ArrayList;

public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ProductViewHolder> {

    /**
     * One static span instance is set on the price text of every discounted row.
     */
    private static final StrikethroughSpan STRIKE_THROUGH_SPAN = new StrikethroughSpan();
    private Context context;
    private ArrayList<ProductItem> productItems;
    private OnProductClickListener listener;

    public ProductAdapter(Context context, ArrayList<ProductItem> productItems) {
        this.context = context;
        this.productItems = productItems;
    }

    public void setProductClickListener(OnProductClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.product_item, parent, false);
        TypefaceHelper.typeface(view);
        return new ProductViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ProductViewHolder holder, int position) {
        ProductItem item = productItems.get(position);

        // The image address is the shared image base plus "products/" plus the item's file name.
        Glide.with(context)
                .load(URLs.img_url + "products/" + item.getImageUrl())
                .into(holder.productImage);

        holder.name.setText(item.getName());
        holder.litre.setText(item.getQuantity() + "L");

        if (item.getDiscount() > 0) {
            // Original price is struck through, discounted price shown separately
            String formatted = "BDT " + DecimalFormatter.format(String.valueOf(item.getPrice()));
            // SPANNABLE makes getText return a Spannable, which the cast on the next line depends
            // on.
            holder.price.setText(formatted, TextView.BufferType.SPANNABLE);
            ((Spannable) holder.price.getText()).setSpan(STRIKE_THROUGH_SPAN, 0, formatted.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.price.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            // Example: price 500 and discount 50 give "BDT " plus the formatted 450.
            holder.price2.setText("BDT "+ DecimalFormatter.format(String.valueOf(item.getPrice() - item.getDiscount())));
            holder.price2.setVisibility(View.VISIBLE);
        } else {
            holder.price.setText("BDT "+ DecimalFormatter.format(String.valueOf(item.getPrice())));
            // INVISIBLE keeps the second price's space, so discounted and plain cards keep the
            // same height.
            holder.price2.setVisibility(View.INVISIBLE);
        }

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The item is looked up by the holder's position when tapped, so after the
                    // list shifts the listener gets whatever item now sits there.
                    listener.onClick(productItems.get(holder.getAdapterPosition()));
                }
            }
        });

        // Only a stock of exactly "0" shows the out-of-stock mark. The gift mark is shown only
        // for items in stock whose gift is a web URL.
        if (item.getStock().contentEquals("0")) {
            holder.productStock.setVisibility(View.VISIBLE);
            holder.productGift.setVisibility(View.INVISIBLE);
        } else {
            holder.productStock.setVisibility(View.INVISIBLE);
            // matches needs the whole gift string to be a URL; a URL inside other text does not
            // count.
            if (Patterns.WEB_URL.matcher(item.getGift()).matches()) {
                holder.productGift.setVisibility(View.VISIBLE);
            } else {
                holder.productGift.setVisibility(View.INVISIBLE);
            }
        }


    }

    @Override
    public int getItemCount() {
        return productItems.size();
    }

    public interface OnProductClickListener {
        void onClick(ProductItem item);
    }

    /**
     * Caches every card view once, so binds only set content and visibility.
     */
    static class ProductViewHolder extends RecyclerView.ViewHolder {
        private ImageView productImage, productStock, productGift;
        private TextView price, price2, name, litre;
        private CardView container;

        public ProductViewHolder(View itemView) {
            super(itemView);
            productImage = itemView.findViewById(R.id.productImage);
            productStock = itemView.findViewById(R.id.productStock);
            productGift = itemView.findViewById(R.id.productGift);
            price = itemView.findViewById(R.id.productPrice);
            price2 = itemView.findViewById(R.id.productPrice2);
            litre = itemView.findViewById(R.id.productLitre);
            name = itemView.findViewById(R.id.productName);
            container = itemView.findViewById(R.id.product_card);
        }
    }
}
