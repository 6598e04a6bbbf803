/*
 * Shows a swipeable series of intro pages built from the list returned by IntroUtils, then opens
 * Home and closes itself. The items list is loaded once in onCreate and is shared by the adapter,
 * the page listener and the Next button, so it has to be assigned before the adapter is attached.
 * Next moves forward one page, or opens Home when pressed on the last page. Skip opens Home from
 * any page.
 */
package com.solvimex.mjlbl.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.norbsoft.typefacehelper.TypefaceHelper;
import com.solvimex.mjlbl.R;
import com.solvimex.mjlbl.model.IntroItem;
import com.solvimex.mjlbl.utils.IntroUtils;

import java.util.ArrayList;

/** The launcher: pages through the intro items, then leads to Home. */
public class IntroActivity extends AppCompatActivity {
    ViewPager pager;
    Button btnNext;
    TextView txtSkip;
    ArrayList<IntroItem> items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        pager = findViewById(R.id.intro_pager);
        btnNext = findViewById(R.id.intro_btnNext);
        txtSkip = findViewById(R.id.intro_txtSkip);
        items = IntroUtils.getInstance().getIntroItems();
        pager.setAdapter(new IntroAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // With 3 items, only position 2 gets "Get Started"; every other selected page
                // shows "Next".
                btnNext.setText(position == items.size() - 1 ? "Get Started" : "Next");
            }
        });
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With 3 items on the last page (index 2), next is 3, which is not below 3, so
                // Home opens instead of paging.
                int next = pager.getCurrentItem() + 1;
                if (next < items.size()) {
                    pager.setCurrentItem(next);
                } else {
                    openHome();
                }
            }
        });
        txtSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openHome();
            }
        });
        TypefaceHelper.typeface(this);
    }

    private void openHome() {
        startActivity(new Intent(this, Home.class));
        // Finishing removes the intro from the back stack, so Back from Home does not return here.
        finish();
    }

    private class IntroAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so a page matches only its
            // own key.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page is inflated with attachToRoot false and added below. With true, inflate
            // would return the container rather than the page.
            View page = LayoutInflater.from(IntroActivity.this).inflate(R.layout.intro_page, container, false);
            IntroItem item = items.get(position);
            ((ImageView) page.findViewById(R.id.intro_img)).setImageResource(item.getDrawable());
            ((TextView) page.findViewById(R.id.intro_txtTitle)).setText(item.getTitle());
            ((TextView) page.findViewById(R.id.intro_txtDescription)).setText(item.getDescription());
            // Pages are inflated after onCreate's typeface call, so each one needs its own.
            TypefaceHelper.typeface(page);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes exactly the view that instantiateItem added and returned as the key.
            container.removeView((View) object);
        }
    }
}
