/*
 * Binds cart rows: each row shows a CartItem's image, name, editable quantity, litre size and a
 * line total of quantity × (price − discount), plus an oil change checkbox when the item has a
 * service charge. The constructor requires the context to be a CartInterface, which supplies the
 * checked state through hasService and receives toggles through countService. Quantity edits write
 * back into the shared items list and call onQuantityUpdate on the optional OnItemRemovedListener.
 * The remove button deletes the product from DB_Cart, removes it from items, calls onRemove and
 * rebinds the whole list.
 */
package com.solvimex.mjlbl.adapters;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.solvimex.mjlbl.R;
import com.solvimex.mjlbl.database.DB_Cart;
import com.solvimex.mjlbl.interfaces.CartInterface;
import com.solvimex.mjlbl.model.CartItem;
import com.solvimex.mjlbl.utils.DecimalFormatter;
import com.solvimex.mjlbl.utils.URLs;
import com.norbsoft.typefacehelper.TypefaceHelper;

import java.util.ArrayList;
import java.util.Locale;

public class CartItemRecyclerAdapter extends RecyclerView.Adapter<CartItemRecyclerAdapter.ViewHolder> {

    private final Context context;
    /**
     * Held by reference, so removals and quantity edits made here are seen by whoever passed the
     * list in.
     */
    private final ArrayList<CartItem> items;
    private final DB_Cart cart;
    private CartInterface cartListener;
    /**
     * Optional; every call through it is guarded by a null check.
     */
    private CartItemRecyclerAdapter.OnItemRemovedListener listener;

    public CartItemRecyclerAdapter(Context context, ArrayList<CartItem> items) {
        this.context = context;
        this.items = items;
        this.cart = new DB_Cart(context);

        try {
            this.cartListener = (CartInterface) context;
        } catch (ClassCastException e) {
            // A context that is not a CartInterface fails construction with a new
            // ClassCastException that has no message.
            throw new ClassCastException();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.cart_list_item, parent, false);
        TypefaceHelper.typeface(v);
        return new ViewHolder(v);
    }

    public void setOnItemRemovedListener(CartItemRecyclerAdapter.OnItemRemovedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int i) {

        final CartItem item = items.get(holder.getAdapterPosition());
        // The watcher of the item this row showed before goes, so setText below does not fire it.
        holder.quantity.removeTextChangedListener(holder.quantityWatcher);

        Glide.with(context)
                .load(URLs.img_url + "products/" + item.getImageUrl())
                .into(holder.prodImage);

        holder.prodName.setText(item.getName());
        holder.quantity.setText(item.getItemQuantity());
        // getItemQuantity is a String; the selection puts the cursor after its last character.
        holder.quantity.setSelection(item.getItemQuantity().length());
        holder.prodLitre.setText(item.getQuantity() + "L");

        // Example: quantity "3", price 500, discount 50 gives 3 × 450 = 1350.0, shown as "BDT "
        // plus the formatted value. parseInt throws if the stored quantity is not a whole number.
        float amount = (float) (Integer.parseInt(item.getItemQuantity()) * 1.0 * (item.getPrice() - item.getDiscount()));

        holder.netPrice.setText("BDT "+ DecimalFormatter.format(String.valueOf(amount)));

        if (item.getServiceCharge() > 0) {
            holder.servicePrice.setVisibility(View.VISIBLE);
            holder.servicePrice.setText("Oil Change \nBDT " + DecimalFormatter.format(String.valueOf(item.getServiceCharge())) + "/Item");
            // The old listener is removed first so that restoring the checked state of a recycled
            // row does not report a toggle for the item it showed before.
            holder.servicePrice.setOnCheckedChangeListener(null);
            // The checked state comes from the bind position i, while the listener reads the
            // holder's position when the box is clicked.
            holder.servicePrice.setChecked(cartListener.hasService(i));
            holder.servicePrice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (compoundButton.isChecked()) {
                        System.out.println("checked");
                        cartListener.countService(true,holder.getAdapterPosition());
                    } else{
                        System.out.println("not checked");
                        cartListener.countService(false,holder.getAdapterPosition());
                    }
                }
            });
        }else {
            // INVISIBLE keeps the box's space in the layout, so rows with and without a service
            // line up.
            holder.servicePrice.setVisibility(View.INVISIBLE);
        }


        // The row's one watcher, replaced on every bind.
        holder.quantityWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
                // An empty field is ignored, so the item keeps its last quantity until digits are
                // typed.
                if (s.length() > 0) {
                    // Text past Integer.MAX_VALUE, or anything that is not an int, makes parseInt
                    // throw.
                    final int q = Integer.parseInt(s.toString());
                    if (q == 0) {

                        // This setText runs onTextChanged again with "1", which takes the else
                        // branch and stores quantity 1.
                        holder.quantity.setText("1");
                    }
                    else {
                        // Only the in-memory list changes here; the DB_Cart row is not written by
                        // this watcher.
                        items.get(holder.getAdapterPosition()).setItemQuantity(String.valueOf(q));
                        // Uses the item captured at bind time for price and discount, e.g. q = 2,
                        // price 500, discount 50 gives 900.0.
                        float amount = (float) (q * 1.0 * (item.getPrice() - item.getDiscount()));
                        holder.netPrice.setText("BDT "+DecimalFormatter.format(String.valueOf(amount)));
                        if (listener != null) {
                            listener.onQuantityUpdate();
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        holder.quantity.addTextChangedListener(holder.quantityWatcher);

        holder.remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The database delete runs first, keyed by product ID, so any duplicate rows with
                // that ID go together.
                cart.deleteCartItem(item.getProdID());

                items.remove(holder.getAdapterPosition());
                if (listener != null) {
                    Log.i("Checkout:::Position", "" + holder.getAdapterPosition());
                    // Until notifyDataSetChanged runs the holder still reports its old position,
                    // so onRemove receives the index that was just removed.
                    listener.onRemove(holder.getAdapterPosition());
                }

                // A full rebind rather than a per-item notify, so every row is bound again with
                // new positions.
                notifyDataSetChanged();
            }
        });

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private String getFormattedString(float amount) {
        // Two decimals in the device's locale, e.g. 1350.0 becomes "1350.00" where the decimal
        // mark is a dot.
        return String.format(Locale.getDefault(), "%.2f", Float.valueOf(amount));
    }

    public interface OnItemRemovedListener {
        void onRemove(int position);

        void onQuantityUpdate();
    }


    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView prodImage;
        ImageButton remove;
        EditText quantity;
        TextView prodName, netPrice, prodLitre;
        CheckBox servicePrice;
        /**
         * Kept on the holder so the next bind can remove exactly this watcher before it adds its
         * own.
         */
        TextWatcher quantityWatcher;

        public ViewHolder(View itemView) {

            super(itemView);
            prodImage = itemView.findViewById(R.id.product_icon);
            remove = itemView.findViewById(R.id.remove_item);
            quantity = itemView.findViewById(R.id.quantity);
            prodName = itemView.findViewById(R.id.prod_name);
            netPrice = itemView.findViewById(R.id.net_total);
            prodLitre = itemView.findViewById(R.id.prod_litre);
            servicePrice = itemView.findViewById(R.id.serviceCB);

        }
    }
}
