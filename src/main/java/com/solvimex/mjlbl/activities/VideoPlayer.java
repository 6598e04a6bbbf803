package com.solvimex.mjlbl.activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.norbsoft.typefacehelper.TypefaceHelper;
import com.solvimex.mjlbl.R;

/**
 * Plays a video of the hot deals or the car-care tips: the video page at "link" (a YouTube link),
 * with its "title" and "details" below it, under the list's name ("type") in the toolbar.
 */
public class VideoPlayer extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(ActivityCompat.getDrawable(this, R.drawable.ic_arrow_back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        getSupportActionBar().setTitle(getIntent().getStringExtra("type"));

        ((TextView) findViewById(R.id.player_txtTitle)).setText(getIntent().getStringExtra("title"));
        ((TextView) findViewById(R.id.player_txtDetails)).setText(getIntent().getStringExtra("details"));

        WebView webPlayer = findViewById(R.id.player_webVideo);
        webPlayer.getSettings().setJavaScriptEnabled(true);
        webPlayer.setWebViewClient(new WebViewClient());
        webPlayer.loadUrl(getIntent().getStringExtra("link"));

        TypefaceHelper.typeface(this);
    }
}
