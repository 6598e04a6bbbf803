/*
 * Binds each Product of the list to a recycled or newly inflated row, loading its picture from the
 * server by file name with Picasso.
 */
package com.solvimex.mjlbl.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norbsoft.typefacehelper.TypefaceHelper;
import com.solvimex.mjlbl.R;
import com.solvimex.mjlbl.model.Product;
import com.solvimex.mjlbl.utils.URLs;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/** The rows of a product list: the product's image, name and oil type. */
public class ProductListAdapter extends ArrayAdapter<Product> {

    public ProductListAdapter(Context context, ArrayList<Product> products) {
        super(context, R.layout.product_list_item, products);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a fresh row is inflated and given the typeface; a recycled convertView already has
        // both, so this work is done once per row view.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.product_list_item, parent, false);
            TypefaceHelper.typeface(convertView);
        }
        Product product = getItem(position);
        // A recycled row still shows the previous product's picture, so a null or empty file name
        // clears it below instead of leaving it.
        ImageView image = convertView.findViewById(R.id.list_imgProduct);
        ((TextView) convertView.findViewById(R.id.list_txtName)).setText(product.name);
        ((TextView) convertView.findViewById(R.id.list_txtType)).setText(product.type);
        // "image" is a file name under the products folder, as on the details screen.
        if (product.image != null && product.image.length() > 0)
            Picasso.with(getContext()).load(URLs.img_url + "products/" + product.image).into(image);
        else
            image.setImageDrawable(null);
        return convertView;
    }
}
