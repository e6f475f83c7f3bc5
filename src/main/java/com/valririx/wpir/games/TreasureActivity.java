/*
 * Shows nine chests whose rewards are drawn once in onCreate and lets the player open one of them,
 * which awards coins. After a two-second pause a dialog appears, and its Continue button returns
 * through the helper. canClick is the shared flag that limits each activity instance to a single
 * pick. An interstitial ad is requested at creation and shown as soon as it loads.
 */
package com.valririx.wpir.games;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.valririx.wpir.R;
import com.valririx.wpir.helpers.Valririx;

/**
 * Minigame where the player must choose one chest out of nine and reveal
 * the treasures inside.
 */

public class TreasureActivity extends AppCompatActivity {
    InterstitialAd interstitialAd;

    /**
     * Chest views by position 0 to 8, the same index that clickChest receives.
     */
    ImageView[] imageChests = new ImageView[9];
    /**
     * Reward per chest: 1 is empty, 2 is fifty coins, 3 is a hundred coins.
     */
    int[] treasures = new int[9];
    /**
     * Cleared on the first pick and never set back in this class, so later taps are ignored.
     */
    boolean canClick = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_treasure);

        imageChests[0] = findViewById(R.id.imageChest1);
        imageChests[1] = findViewById(R.id.imageChest2);
        imageChests[2] = findViewById(R.id.imageChest3);
        imageChests[3] = findViewById(R.id.imageChest4);
        imageChests[4] = findViewById(R.id.imageChest5);
        imageChests[5] = findViewById(R.id.imageChest6);
        imageChests[6] = findViewById(R.id.imageChest7);
        imageChests[7] = findViewById(R.id.imageChest8);
        imageChests[8] = findViewById(R.id.imageChest9);

        for(int i=0; i<imageChests.length; i++) {
            // A final copy for each pass lets every listener hand its own index to clickChest.
            final int chest = i;
            
            imageChests[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickChest(chest);
                }
            });
        }

        // Rewards are fixed before any chest can be opened.
        createTreasures();
        loadInterstitial();
    }

    // Admob Interstitial Trigger
    private void loadInterstitial() {
        // Starts the Mobile Ads SDK before the interstitial is built.
        MobileAds.initialize(this);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(this.getResources().getString(R.string.admob_interstitial_id));

        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Shows the ad the moment it finishes loading, whatever the player is doing.
                interstitialAd.show();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) { }

            @Override
            public void onAdOpened() { }

            @Override
            public void onAdClicked() { }

            @Override
            public void onAdLeftApplication() { }

            @Override
            public void onAdClosed() { }
        });
    }

    private void clickChest(int chest) {
        if(!canClick) return;
        Log.d("TreasureActivity", "Clicked chest:" + chest);
        canClick = false;

        // createTreasures only assigns 1, 2 or 3, so one of the branches below sets the message.
        String msg = "";
        if(treasures[chest] == 1) {
            imageChests[chest].setImageResource(R.drawable.chest_empty);
            Valririx.Sound.playSound(this,  R.raw.lose);
            msg = "Sorry! Better luck next time.";
        } else if(treasures[chest] == 2) {
            imageChests[chest].setImageResource(R.drawable.chest_gold);
            Valririx.Sound.playSound(this, R.raw.coins_3);
            Valririx.Globals.addCoins(this, 50);
            msg = "Good job! You won 50 coins.";
        } else if(treasures[chest] == 3)  {
            imageChests[chest].setImageResource(R.drawable.chest_jewels);
            Valririx.Sound.playSound(this, R.raw.coins_5);
            Valririx.Globals.addCoins(this, 100);
            msg = "Congratulations! You won 100 coins.";
        }

        final String msgFinal = msg;
        // Waits two seconds on the main thread so the opened chest and its sound come before the
        // dialog.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                showAlertDialog(msgFinal);
            }
        }, 2000);
    }

    private void createTreasures() {
        for(int i=0; i<treasures.length; i++) {
            // Thresholds give about 10% jewels (above 0.9), 40% gold (above 0.5 up to 0.9) and 50%
            // empty.
            double rand = Math.random();

            if(rand > 0.9) {
                treasures[i] = 3;
            } else if(rand > 0.5) {
                treasures[i] = 2;
            } else {
                treasures[i] = 1;
            }
        }
    }

    private void showAlertDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Continue returns through the helper, passing the base context.
                Valririx.Globals.goBack(getBaseContext());
            }
        });

        builder.create().show();
    }
}
