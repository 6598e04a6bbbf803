/*
 * Pages through images in full screen inside a Dialog. Each page inflates image_zoom_view, loads
 * its path with Picasso as a URL when the path contains "http" and as a local File otherwise, and
 * hides the progress wheel when loading ends either way. Each page's close button cancels the
 * shared dialog. Pages are added to and removed from the ViewPager by hand, and the inflated view
 * itself is the page key.
 */
package com.solvimex.mjlbl.adapters;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.solvimex.mjlbl.R;
import com.norbsoft.typefacehelper.TypefaceHelper;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class FullScreenImageAdapter extends PagerAdapter {

    // Declare Variables
    Context _context;
    LayoutInflater inflater;
    /**
     * One dialog shared by all pages, so closing from any page ends the whole viewer.
     */
    Dialog _dialog;
    List<String> _imagePaths;

    public FullScreenImageAdapter(Context context, List<String> imagePaths, Dialog dialog) {
        this._context = context;
        this._imagePaths = imagePaths;
        this._dialog = dialog;
    }

    @Override
    public int getCount() {
        return this._imagePaths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key is the view returned by instantiateItem; its layout root must be a
        // RelativeLayout or this cast throws.
        return view == ((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        ImageView imgDisplay;

        inflater = (LayoutInflater) _context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.image_zoom_view, container,
                false);

        imgDisplay = itemView.findViewById(R.id.imgDisplay);
        final ProgressWheel progressWheel = itemView.findViewById(R.id.progress_wheel);
        Button close = itemView.findViewById(R.id.btnClose);

        // Remote paths are loaded as URLs, anything else as a local file
        if (_imagePaths.get(position).contains("http")) {
            // contains matches anywhere in the string, so a local path with "http" in a folder
            // name is also loaded as a URL.
            Picasso.with(_context)
                    .load(_imagePaths.get(position))
                    .into(imgDisplay, new Callback() {
                        @Override
                        public void onSuccess() {
                            // The wheel is hidden once the load ends, after an error too.
                            progressWheel.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            progressWheel.setVisibility(View.GONE);
                        }
                    });
        } else {
            // Local paths are wrapped in a File so Picasso reads them from disk instead of the
            // network.
            File file = new File(_imagePaths.get(position));
            Picasso.with(_context)
                    .load(file)
                    .into(imgDisplay, new Callback() {
                        @Override
                        public void onSuccess() {
                            // Same rule as for remote images: the wheel goes on success and on
                            // error.
                            progressWheel.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            progressWheel.setVisibility(View.GONE);
                        }
                    });

        }

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel, unlike dismiss, also runs any cancel listener set on the dialog before
                // it closes.
                _dialog.cancel();
            }
        });

        TypefaceHelper.typeface(itemView);

        ((ViewPager) container).addView(itemView);

        // This view is the key that isViewFromObject compares and destroyItem removes.
        return itemView;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((RelativeLayout) object);
    }
}
