/*
 * Presents four contact channels and routes every row through one click handler on the activity,
 * which hands each channel off by intent. The live bot opens AppWebView with a configured URL, and
 * WhatsApp gets an ACTION_VIEW of a configured link. Email opens a mail app on a mailto address,
 * and the hotline opens the dialer with the number filled in.
 */
package com.zalderex.track.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.zalderex.track.Application;
import com.zalderex.track.R;
import com.zalderex.track.helpers.AppConfig;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class LiveSupportActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Wraps the base context so ViewPump interceptors process every view this activity inflates.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_support);

        // All four rows share this activity as their listener, and onClick tells them apart by
        // view id.
        findViewById(R.id.website_live_bot_ll).setOnClickListener(this);
        findViewById(R.id.whatsapp_ll).setOnClickListener(this);
        findViewById(R.id.email_ll).setOnClickListener(this);
        findViewById(R.id.hotline_ll).setOnClickListener(this);

        setTitle("Live Support");
    }

    @Override
    public void onClick(View v) {
        // An id not listed here falls through the switch and does nothing.
        switch (v.getId()) {
            /*Used to open TawkTo Live Bot Activity*/
            case R.id.website_live_bot_ll:
                // AppWebView reads the page to load from the "URL" extra.
                Intent intent = new Intent(Application.getApp(), AppWebView.class);
                intent.putExtra("URL", AppConfig.WESITE_LIVE_BOT);
                startActivity(intent);
                break;

            /*Used to open WhatsApp chat activity*/
            case R.id.whatsapp_ll:
                Intent whatsappIntent = new Intent(Intent.ACTION_VIEW);
                whatsappIntent.setData(Uri.parse(AppConfig.WHATSAPP_CHAT));
                startActivity(whatsappIntent);
                break;

            /*Used to open Email App*/
            case R.id.email_ll:
                // ACTION_SENDTO with a mailto URI limits the chooser to email apps and fills in
                // the recipient.
                Intent email_intent = new Intent(android.content.Intent.ACTION_SENDTO);
                email_intent.setData(Uri.parse("mailto:" + AppConfig.EMAIL_SUPPORT));
                startActivity(email_intent);
                break;

            /*Used to call Help-line number*/
            case R.id.hotline_ll:
                // ACTION_DIAL only fills in the number in the dialer, so the user still places the
                // call and no call permission is needed.
                Intent dialIntent = new Intent(Intent.ACTION_DIAL);
                dialIntent.setData(Uri.parse("tel:" + AppConfig.HOTLINE_SUPPORT));
                startActivity(dialIntent);
                break;
        }
    }
}
