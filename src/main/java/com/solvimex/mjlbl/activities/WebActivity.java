/*
 * Everything is set up in onCreate. The toolbar arrow calls onBackPressed, the title and page
 * address are read from the starting intent's extras, and the torch button changes the shared
 * flash state and then updates its icon.
 */
package com.solvimex.mjlbl.activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.solvimex.mjlbl.R;
import com.solvimex.mjlbl.utils.CameraUtils;
import com.norbsoft.typefacehelper.TypefaceHelper;

/**
 * Shows the page at the caller's "link" under its "title", with a torch toggle backed by the shared
 * CameraUtils instance.
 */
public class WebActivity extends AppCompatActivity {
    ImageView imgTorch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf);
        Toolbar tb = findViewById(R.id.toolbar);
        setSupportActionBar(tb);

        tb.setNavigationIcon(ContextCompat.getDrawable(WebActivity.this, R.drawable.icon_arrow_back));

        tb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // getSupportActionBar is non-null here because setSupportActionBar ran just above. The
        // starting intent supplies the text under "title".
        getSupportActionBar().setTitle(getIntent().getStringExtra("title"));

        WebView webView = findViewById(R.id.pdf_webView);
        // Scripts are enabled for every page this view loads, including pages reached through
        // links.
        webView.getSettings().setJavaScriptEnabled(true);
        // Links followed on the page open here too, not in a browser.
        webView.setWebViewClient(new WebViewClient());
        // The page address is taken from the "link" extra, which the starting intent must provide.
        webView.loadUrl(getIntent().getStringExtra("link"));

        imgTorch = findViewById(R.id.toolbar_imgTorch);
        imgTorch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon is picked from the status read after flash returns, so it shows the
                // state flash left the torch in.
                CameraUtils.getInstance().flash(WebActivity.this);
                if (CameraUtils.getInstance().getFlashStatus()) {
                    imgTorch.setImageDrawable(ActivityCompat.getDrawable(WebActivity.this, R.drawable.ic_torchon));
                } else {
                    imgTorch.setImageDrawable(ActivityCompat.getDrawable(WebActivity.this, R.drawable.ic_torchoff));
                }
            }
        });

        TypefaceHelper.typeface(this);
    }
}
