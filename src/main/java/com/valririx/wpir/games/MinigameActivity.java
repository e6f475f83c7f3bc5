/*
 * Base activity that puts a banner ad on each minigame screen: onCreate finds R.id.adView and
 * loadBanner initializes the Mobile Ads SDK and loads a default request into it. Subclasses must
 * call setContentView before super.onCreate so the lookup finds the view.
 */
package com.valririx.wpir.games;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.valririx.wpir.R;

public class MinigameActivity extends AppCompatActivity {
    AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // show Google ads
        adView = (AdView) findViewById(R.id.adView);
        loadBanner();
    }

    private void loadBanner() {
        MobileAds.initialize(this);

        AdRequest adRequest = new AdRequest.Builder().build();

        adView.loadAd(adRequest);
    }
}
