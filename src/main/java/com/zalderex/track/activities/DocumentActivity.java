/*
 * Reads an HTML report through the content resolver and shows it in a WebView. If the report can't
 * be read, the view shows a short plain-text message instead.
 */
package com.zalderex.track.activities;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.zalderex.track.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Shows the HTML report whose content URI ReportsActivity passes as the "url" extra.
 */
public class DocumentActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        setTitle("Report");
        WebView webView = findViewById(R.id.web_view);
        Uri uri = Uri.parse(getIntent().getStringExtra("url"));
        // The report is read through the FileProvider and handed to the view as markup.
        try (InputStream inputStream = getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream html = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                html.write(buffer, 0, read);
            }
            // The whole byte stream is decoded only here, so a multi-byte UTF-8 character split
            // across two 8192-byte reads still comes out whole. With a null base URL, the page
            // loads as about:blank.
            webView.loadDataWithBaseURL(null, html.toString("UTF-8"), "text/html", "UTF-8", null);
        } catch (IOException | NullPointerException e) {
            e.printStackTrace();
            // An I/O failure, or a null stream that fails on its first read, ends up here. The
            // screen then shows the message in place of an empty page.
            webView.loadData("Report not found", "text/plain", "UTF-8");
        }
    }
}
