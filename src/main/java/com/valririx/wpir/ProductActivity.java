/*
 * Runs a price-guessing game, one product at a time. getProduct fetches a product through Volley,
 * and calculatePrice builds a random range that holds its real price. The seek bar moves the guess
 * inside that range, and priceClick scores the guess and posts it with setAnswer. The field state
 * switches between guessing (1) and score (2), and each switch applies a different constraint
 * layout to the same root view. Powerups give hints and are paid for with coins or a rewarded ad;
 * powerupUsed lets each one be used once per product. canClick blocks the button while a product
 * request is pending.
 */
package com.valririx.wpir;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.transition.TransitionManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.valririx.wpir.helpers.Valririx;

import org.json.JSONObject;

public class ProductActivity extends AppCompatActivity {

    // Globals for app state.
    Context context;
    /**
     * 1 means the user is guessing a price and 2 means the score is showing; priceClick and the
     * powerup timers read this to decide what to do.
     */
    int state = 1;
    /**
     * False from the moment getProduct sends its request until the response is handled or fails,
     * so priceClick and the reload icon do nothing mid-load.
     */
    boolean canClick = true;
    /**
     * Set only when the rewarded ad reports an earned reward; it is read when the ad closes to
     * decide whether the powerup is granted.
     */
    boolean doReward = false;

    // View variables.
    ConstraintLayout root;
    AdView adView;
    ImageView imageProduct;
    ProgressBar progressBar;
    SeekBar seekBar;
    TextView textName;
    TextView textLowPrice;
    TextView textHighPrice;
    TextView textScore;
    TextView textPrice;
    Button button;
    LinearLayout linearLayoutHelp;
    LinearLayout linearLayoutLeft;
    LinearLayout linearLayoutRight;
    ImageView imageIcon1;
    ImageView imageIcon2;
    ImageView imageIcon3;
    ImageView imageIcon4;
    ImageView imageIcon5;

    // Product variables.
    int productId;
    String link;
    float priceActual;
    float priceMin;
    float priceMax;
    float price;
    /**
     * Index 0, 1 and 2 belong to powerup types 1, 2 and 3 (icons 2, 3 and 4); all three are
     * cleared whenever a new product is requested.
     */
    boolean[] powerupUsed = new boolean[3];
    /**
     * Number of products scored in the current run; priceClick raises it by one per answer, and at
     * 5 it triggers the intermission.
     */
    int totalCount = 0;

    // Admob reward ads.
    RewardedAd rewardedAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        context = this;

        // We will adjust the contraints.
        setContentView(R.layout.activity_product);

        // Mark the product state.
        Valririx.Globals.state = 1;

        // Set a random background for ourself.
        root = findViewById(R.id.root);
        // The background is applied to root, the same view whose constraints updateConstraints
        // swaps later.
        Valririx.Globals.setRandomBackground(this, root);

        // Get the views.
        adView = findViewById(R.id.adView);
        imageProduct = findViewById(R.id.imageProduct);
        progressBar = findViewById(R.id.progressBar);
        seekBar = findViewById(R.id.seekBar);
        textName = (TextView)findViewById(R.id.textName);
        textLowPrice = (TextView)findViewById(R.id.textLowPrice);
        textPrice = (TextView)findViewById(R.id.textPrice);
        textHighPrice = (TextView)findViewById(R.id.textHighPrice);
        textScore = (TextView)findViewById(R.id.textScore);
        button = (Button)findViewById(R.id.button);
        linearLayoutHelp = (LinearLayout)findViewById(R.id.linearLayoutHelp);
        linearLayoutLeft = (LinearLayout)findViewById(R.id.linearLayoutLeft);
        linearLayoutRight = (LinearLayout)findViewById(R.id.linearLayoutRight);
        imageIcon1 = (ImageView)findViewById(R.id.priceIcon1);
        imageIcon2 = (ImageView)findViewById(R.id.priceIcon2);
        imageIcon3 = (ImageView)findViewById(R.id.priceIcon3);
        imageIcon4 = (ImageView)findViewById(R.id.priceIcon4);
        imageIcon5 = (ImageView)findViewById(R.id.priceIcon5);

        // Set the seebar.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is read as a percentage of the range, so 0 gives priceMin, 100 gives
                // priceMax and 50 gives the midpoint. Example: with a range of 50 to 250, progress
                // 25 sets price to 50 + 0.25 × 200 = 100.
                price = priceMin + (progress / 100.0f) * (priceMax - priceMin);
                textPrice.setText(Valririx.Utility.priceFormat(price));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Load ads.
        loadBanner();
        // Both ads start loading before the first product arrives, so a rewarded ad may be ready
        // by the time a powerup dialog offers a video.
        loadRewardAd();

        // Setup the icons.
        setupIcons();

        // Get a product from the server.
        getProduct();
    }

    private void loadBanner() {
        // initialize runs before the banner request is built.
        MobileAds.initialize(this);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    private void loadRewardAd() {
        // Every call makes a new RewardedAd object; rewardPlay calls this again after each show or
        // failed show, so later powerups have a fresh ad.
        rewardedAd = new RewardedAd(this, getResources().getString(R.string.admob_reward_id));
        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
            }

            @Override
            public void onRewardedAdFailedToLoad(LoadAdError loadAdError) {
            }
        };
        rewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);
    }

    /**
     * type is the powerup number (1 to 3) that is handed to doPowerup if the user earns the
     * reward.
     */
    private void rewardPlay(final int type) {
        if (rewardedAd.isLoaded()) {
            RewardedAdCallback adCallback = new RewardedAdCallback() {
                @Override
                public void onRewardedAdOpened() {
                    // Cleared when the ad opens so a reward from an earlier ad cannot carry over
                    // to this one.
                    doReward = false;
                }

                @Override
                public void onRewardedAdClosed() {
                    // The reward callback sets doReward before the ad closes, so the powerup is
                    // applied only if the ad was watched far enough to earn it.
                    if (doReward)
                        doPowerup(type);
                    loadRewardAd();
                }
                @Override
                public void onUserEarnedReward(RewardItem reward) {
                    doReward = true;
                }
                @Override
                public void onRewardedAdFailedToShow(AdError adError) {
                    doReward = false;
                    loadRewardAd();
                }
            };
            // If no ad is loaded, the else branch only logs the fact; the caller has already
            // closed its dialog, so the user just gets no powerup.
            rewardedAd.show(this, adCallback);
        }
        else {
            Log.d("TAG", "The rewarded ad wasn't loaded yet.");
        }
    }

    // This will setup the icon touch listeners.
    private void setupIcons() {

        // First icon.
        imageIcon1.setOnTouchListener(new View.OnTouchListener() {
            // Each of the five listeners swaps the icon to its pressed image on ACTION_DOWN and
            // back on ACTION_UP.
            public boolean onTouch(View view, MotionEvent event) {
            ImageView imageIcon = (ImageView)view;
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                Log.d("ProductActivity", "Icon down.");
                imageIcon.setImageResource(R.drawable.price_icon1_over);
            }
            else if (event.getAction() == MotionEvent.ACTION_UP) {
                Log.d("ProductActivity", "Icon up.");
                imageIcon.setImageResource(R.drawable.price_icon1);
            }
            // Returning false leaves the event unconsumed, so the view still handles the touch
            // itself, including the click that reaches the matching clickIcon method.
            return false;
            }
        });

        // Second icon.
        imageIcon2.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
            ImageView imageIcon = (ImageView)view;
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                Log.d("ProductActivity", "Icon down.");
                imageIcon.setImageResource(R.drawable.price_icon2_over);
            }
            else if (event.getAction() == MotionEvent.ACTION_UP) {
                Log.d("ProductActivity", "Icon up.");
                imageIcon.setImageResource(R.drawable.price_icon2);
            }
            return false;
            }
        });

        // Third icon.
        imageIcon3.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
            ImageView imageIcon = (ImageView)view;
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                Log.d("ProductActivity", "Icon down.");
                imageIcon.setImageResource(R.drawable.price_icon3_over);
            }
            else if (event.getAction() == MotionEvent.ACTION_UP) {
                Log.d("ProductActivity", "Icon up.");
                imageIcon.setImageResource(R.drawable.price_icon3);
            }
            return false;
            }
        });

        // Fourth icon.
        imageIcon4.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
            ImageView imageIcon = (ImageView)view;
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                Log.d("ProductActivity", "Icon down.");
                imageIcon.setImageResource(R.drawable.price_icon4_over);
            }
            else if (event.getAction() == MotionEvent.ACTION_UP) {
                Log.d("ProductActivity", "Icon up.");
                imageIcon.setImageResource(R.drawable.price_icon4);
            }
            return false;
            }
        });

        // Fifth icon.
        imageIcon5.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
            ImageView imageIcon = (ImageView)view;
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                Log.d("ProductActivity", "Icon down.");
                imageIcon.setImageResource(R.drawable.price_icon5_over);
            }
            else if (event.getAction() == MotionEvent.ACTION_UP) {
                Log.d("ProductActivity", "Icon up.");
                imageIcon.setImageResource(R.drawable.price_icon5);
            }
            return false;
            }
        });
    }

    // Called when the price button is clicked.
    public void priceClick(View view) {

        // Nothing happens while a product is loading.
        if (!canClick)
            return;

        // In state 1 the guess is locked in. The score text is built from the current price, the
        // round counter rises, the progress bar animates, and the answer is posted. Only after all
        // that does state become 2.
        if (state == 1) {
            // If we are on the product state, then clicking the button will advance us to the score state.
            button.setText("Next");
            // setScoreText must run while price still holds the user's guess, because it computes
            // the score from price.
            setScoreText();
            updateConstraints(R.layout.activity_product_score);
            // The counter rises before updateProgress, which animates from the old share to the
            // new one. Example: the third answer animates from 40 to 60.
            totalCount++;
            updateProgress();
            setAnswer(null);
            state = 2;
        }
        else {
            // If we are on the score state, then clicking the button will advance us to the product state.
            if (totalCount == 5) {
                // Reached on the click that follows the fifth scored product.
                Valririx.Globals.gotoIntermission(this);
            }

            button.setText("Go");
            updateConstraints(R.layout.activity_product);
            // Hides the higher/lower bar that powerup 1 may have shown for the last product.
            linearLayoutHelp.setVisibility(View.INVISIBLE);
            powerupUsed[2] = powerupUsed[1] = powerupUsed[0] = false;
            // getProduct sets canClick to false, so the button is ignored until the new product
            // has been handled.
            getProduct();
            state = 1;
        }
    }

    // Loads a product.
    private void getProduct() {

        // The request always asks with category_id and player_id both 0. Any exception while
        // building it lands in the outer catch, which shows "Error 2" and enables clicks again.
        try {
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("action", "getProduct");
            jsonBody.put("category_id", 0);
            jsonBody.put("player_id", 0);

            Log.d("ProductActivity", "JSON Object: " + jsonBody.toString());

            // While we are loading we will disable the controls.
            canClick = false;
            textName.setText("Loading");

            // Make the request.
            StringRequest request = Valririx.Request.makeRequest(jsonBody, new Response.Listener<String>() {
                public void onResponse(String response) {

                    // Parse the JSON response.
                    try {
                        JSONObject jsonObj = new JSONObject(response);
                        // Clicks are enabled again as soon as the response parses as JSON. The
                        // catch below also enables them, so a bad response never leaves the button
                        // locked.
                        canClick = true;

                        productId = jsonObj.getInt("id");
                        String name = jsonObj.getString("name");
                        String brand = jsonObj.getString("brand");
                        String image = jsonObj.getString("image");
                        link = jsonObj.getString("link");
                        priceActual = (float)jsonObj.getDouble("price");

                        // Must run after priceActual is read and before the labels are set,
                        // because it fills in priceMin, priceMax and the starting price.
                        calculatePrice();
                        Valririx.Image.loadProduct(imageProduct, image);

                        textName.setText(name);
                        textLowPrice.setText(Valririx.Utility.priceFormat(priceMin));
                        textHighPrice.setText(Valririx.Utility.priceFormat(priceMax));
                        textPrice.setText(Valririx.Utility.priceFormat(price));
                        // calculatePrice already put price at the midpoint, which matches progress
                        // 50. Whether or not this call fires the seek bar listener, the shown
                        // price stays the same.
                        seekBar.setProgress(50);
                    }
                    catch(Exception e) {
                        e.printStackTrace();
                        textName.setText("Error");
                        canClick = true;
                    }
                }
            });

            // Add it to the request queue.
            RequestQueue requestQueue = Valririx.Request.getQueue(this);
            requestQueue.add(request);
        }
        catch(Exception e) {

            // JSON error.
            e.printStackTrace();
            canClick = true;
            textName.setText("Error 2");
        }
    }

    // Sends the product answer to the server.
    public void setAnswer(View view) {

        // Posts the user id, the product, the real price, the range that was offered and the
        // guessed price.
        try {
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("action", "setAnswer");
            jsonBody.put("uid", Valririx.Globals.uid);
            jsonBody.put("product_id", productId);
            jsonBody.put("product_price", priceActual);
            jsonBody.put("low_price", priceMin);
            jsonBody.put("high_price", priceMax);
            jsonBody.put("answer_price", price);

            Log.d("ProductActivity", "JSON Object: " + jsonBody.toString());

            // Make the request.
            StringRequest request = Valririx.Request.makeRequest(jsonBody, new Response.Listener<String>() {
                public void onResponse(String response) {
                    // After the server replies, the coin balance is refreshed through updateCoins.
                    // The coin amounts in setScoreText's messages are not added here.
                    Valririx.Globals.updateCoins(context);
                }
            });

            // Add it to the request queue.
            RequestQueue requestQueue = Valririx.Request.getQueue(this);
            requestQueue.add(request);
        }
        catch(Exception e) {

            // JSON error.
            e.printStackTrace();
        }
    }

    // Called when reload is clicked.
    public void clickIcon1(View view) {
        // Reloading works only while guessing and not while a product is loading; any other press
        // plays the lose sound. The new product resets all powerups.
        if (state == 1 && canClick) {
            Log.d("ProductActivity", "Click icon 1.");
            Valririx.Sound.playSound(context, R.raw.click);
            powerupUsed[2] = powerupUsed[1] = powerupUsed[0] = false;
            getProduct();
        }
        else {
            Valririx.Sound.playSound(context, R.raw.lose);
        }
    }

    // Called when the help icon is clicked.
    public void clickIcon2(View view) {
        // Each powerup icon opens its dialog only while guessing and only if that powerup has not
        // been used on this product. Icon 2 checks slot 0 and offers type 1.
        if (state == 1 && !powerupUsed[0]) {
            Log.d("ProductActivity", "Click icon 2.");
            Valririx.Sound.playSound(context, R.raw.click);
            createPowerupDialog(1);
        }
        else {
            Valririx.Sound.playSound(context, R.raw.lose);
        }
    }

    // Called when the third icon is clicked.
    public void clickIcon3(View view) {
        if (state == 1 && !powerupUsed[1]) {
            Log.d("ProductActivity", "Click icon 3.");
            Valririx.Sound.playSound(context, R.raw.click);
            createPowerupDialog(2);
        }
        else {
            Valririx.Sound.playSound(context, R.raw.lose);
        }
    }

    // Called when the fourth icon is clicked.
    public void clickIcon4(View view) {
        if (state == 1 && !powerupUsed[2]) {
            Log.d("ProductActivity", "Click icon 4.");
            Valririx.Sound.playSound(context, R.raw.click);
            createPowerupDialog(3);
        }
        else {
            Valririx.Sound.playSound(context, R.raw.lose);
        }
    }

    // Called when the product link icon is clicked.
    public void clickIcon5(View view) {

        Log.d("ProductActivity", "Click icon 5.");
        Valririx.Sound.playSound(context, R.raw.click);

        // Ask whether to open the product page.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Go to the Amazon product website?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Before the first product has loaded there is no page to open.
                        if (link != null) {
                            Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse(link));
                            startActivity( browse );
                        }
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    // Show the powerup dialog.
    private void createPowerupDialog(final int type) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_powerup, null);
        ImageView imagePowerup = (ImageView)dialogView.findViewById(R.id.imagePowerup);
        TextView textCost = (TextView)dialogView.findViewById(R.id.textCost);
        TextView textBalance = (TextView)dialogView.findViewById(R.id.textBalance);
        Button buttonBuy = (Button)dialogView.findViewById(R.id.buttonBuy);
        Button buttonVideo = (Button)dialogView.findViewById(R.id.buttonVideo);

        // Costs are 25, 30 and 40 coins for types 1, 2 and 3. Any other type keeps a cost of 0 and
        // shows no image or cost text.
        int cost = 0;
        if (type == 1) {
            cost = 25;
            imagePowerup.setImageResource(R.drawable.powerup);
            textCost.setText("Cost: 25 coins");
        }
        else if (type == 2) {
            cost = 30;
            imagePowerup.setImageResource(R.drawable.powerup2);
            textCost.setText("Cost: 30 coins");
        }
        else if (type == 3) {
            cost = 40;
            imagePowerup.setImageResource(R.drawable.powerup3);
            textCost.setText("Cost: 40 coins");
        }
        // The balance text is filled in once, when the dialog opens, and is not updated while it
        // stays open.
        textBalance.setText("You have: " + Valririx.Globals.coins + " coins");
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        dialog.show();
        final int fcost = cost;

        buttonBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("ProductActivity", "Buy button clicked.");
                Valririx.Sound.playSound(context, R.raw.click);
                // The purchase goes through only if the balance stays at zero or above. Example:
                // with 30 coins, type 2 (cost 30) succeeds and type 3 (cost 40) leaves the dialog
                // open with nothing changed.
                if (Valririx.Globals.coins - fcost >= 0) {
                    // The powerup is applied first, then the cost is taken with addCoins as a
                    // negative amount, then the dialog closes.
                    doPowerup(type);
                    Valririx.Globals.addCoins(context, -fcost);
                    dialog.dismiss();
                }
            }
        });

        buttonVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("ProductActivity", "Video button clicked.");
                Valririx.Sound.playSound(context, R.raw.click);
                // The dialog is dismissed whether or not an ad was ready. If none was, the powerup
                // is not granted and the user must open the dialog again.
                if (rewardedAd.isLoaded()) {
                    rewardPlay(type);
                }
                dialog.dismiss();
            }
        });
    }

    // Powersup the given power up of the given type.
    private void doPowerup(int type) {
        // Dispatches on type 1 to 3 and then marks slot type − 1 as used. The same path serves
        // coin purchases and earned rewards.
        if (type == 1)
            doPowerup1();
        else if (type == 2)
            doPowerup2();
        else if (type == 3)
            doPowerup3();
        powerupUsed[type - 1] = true;
    }

    // Shows more/less help.
    private void doPowerup1() {
        // Splits the range into halves and colours green the half that holds the real price.
        // Example: range 0 to 125 with a real price of 100 gives half = 62.5; 100 is not below
        // 62.5, so the right half turns green.
        float half = (priceMax - priceMin) / 2;
        linearLayoutHelp.setVisibility(View.VISIBLE);
        if (priceActual < priceMin + half) {
            linearLayoutLeft.setBackground(getResources().getDrawable(R.drawable.progress_green));
            linearLayoutRight.setBackground(getResources().getDrawable(R.drawable.progress_red));
        }
        else {
            linearLayoutLeft.setBackground(getResources().getDrawable(R.drawable.progress_red));
            linearLayoutRight.setBackground(getResources().getDrawable(R.drawable.progress_green));
        }
    }
    // Shows more/less icon.
    private void doPowerup2() {
        // Compares the real price with the current guess: "<<<<" means the real price is lower and
        // ">>>>" means it is higher or equal.
        if (priceActual < price)
            textScore.setText("<<<<");
        else
            textScore.setText(">>>>");
        // Switches to the score arrangement so textScore, holding the hint, becomes visible.
        updateConstraints(R.layout.activity_product_score);

        // After five seconds the main thread switches the layout back to the product arrangement,
        // hiding the hint again, unless the answer's score is showing by then.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            public void run() {
                if (state == 1)
                    updateConstraints(R.layout.activity_product);
            }
        }, 5000);
    }
    // Gives the user a percentage.
    private void doPowerup3() {
        // Shows the percentage the current guess would score. The guess can still be changed
        // afterwards.
        int score = calculateScore();
        textScore.setText(score + "%");
        updateConstraints(R.layout.activity_product_score);

        Handler handler = new Handler(Looper.getMainLooper());
        // Same five-second revert as powerup 2. It is skipped if the user has moved to the score
        // state by then, so the real score stays visible.
        handler.postDelayed(new Runnable() {
            public void run() {
                if (state == 1)
                    updateConstraints(R.layout.activity_product);
            }
        }, 5000);
    }


    // Updates the progress.
    public void updateProgress() {
        // Animates from the share of the run done before this answer to the share done after it,
        // in 20-point steps per product. The start is clamped at 0 so a count of 0 cannot give a
        // negative value.
        int startProgress = (int) (((totalCount - 1) / 5.0f) * 100.0f );
        if (startProgress < 0)
            startProgress = 0;
        int finishProgress = (int) ((totalCount / 5.0f) * 100.0f);
        Valririx.Animation.doAnimation(progressBar, startProgress, finishProgress);
    }

    // Sets the ending progress text.
    private void setScoreText() {

        // Uses the same score as calculateScore plus the absolute gap between guess and real
        // price. Example: real price 100, guess 150, range 50 to 250 gives a gap of 50 and a score
        // of 66.
        int score = calculateScore();
        float diff = Math.abs(priceActual - price);
        String text = "Actual Price: \n" + Valririx.Utility.priceFormat(priceActual) + "\n\n Price Diff: \n" +
                Valririx.Utility.priceFormat(diff) + "\n\n Score: \n" + score + "%";
        textScore.setText(text);
        // Tiers are checked from the top down, so each score matches one band only: 90+, 80+, 70+,
        // 60+, 50+, and below 50 plays only the lose sound. The toasts are messages only.
        if (score >= 90) {
            Valririx.Sound.playSound(this, R.raw.win);
            Toast.makeText(this, "You won 30 coins.", Toast.LENGTH_SHORT).show();
        }
        else if (score >= 80) {
            Valririx.Sound.playSound(this, R.raw.coins_5);
            Toast.makeText(this, "You won 20 coins.", Toast.LENGTH_SHORT).show();
        }
        else if (score >= 70) {
            Valririx.Sound.playSound(this, R.raw.coins_3);
            Toast.makeText(this, "You won 10 coins.", Toast.LENGTH_SHORT).show();
        }
        else if (score >= 60) {
            Valririx.Sound.playSound(this, R.raw.coin);
            Toast.makeText(this, "You won 5 coins.", Toast.LENGTH_SHORT).show();
        }
        else if (score >= 50) {
            Valririx.Sound.playSound(this, R.raw.coins_1);
            Toast.makeText(this, "You won 1 coins.", Toast.LENGTH_SHORT).show();
        }
        else {
            Valririx.Sound.playSound(this, R.raw.lose);
        }
    }

    // Generates price stuff from the product price.
    private void calculatePrice() {
        // pct is a random number in [0, 1). The range is twice the real price wide and begins pct
        // of that width below the real price, so the real price always lies inside it. Example:
        // price 100 and pct 0.25 give 50 to 250.
        float diff = priceActual * 2;
        float pct = (float)Math.random();
        priceMin = priceActual - diff * pct;
        priceMax = priceMin + diff;
        // When pct is above 0.5 the lower bound goes negative. Then the range becomes 0 to
        // priceActual / pct, which still holds the real price. Example: price 100 and pct 0.8 give
        // −60 at first, then 0 to 125.
        if (priceMin < 0) {
            priceMax = priceActual / pct;
            priceMin = 0;
        }
        // The guess starts at the midpoint, which matches the seek bar being set to 50. Example: 0
        // to 125 starts at 62.5.
        price = priceMin + ((priceMax - priceMin) / 2);
    }

    // Calculates your score.
    private int calculateScore() {

        // Find the largest difference from actual to min and max.
        float diffMin = Math.abs(priceActual - priceMin);
        // The larger of the two distances is the worst guess possible within the range, so that
        // guess scores 0. Example: real price 100 in 50 to 250 gives max = 150.
        float diffMax = Math.abs(priceActual - priceMax);
        // As long as price stays between priceMin and priceMax, diffActual is never above max, so
        // the score runs from 0 to 100. The int cast drops the fraction: 66.67 becomes 66.
        float max = diffMin > diffMax ? diffMin : diffMax;

        // Find your answer diff from actual.
        float diffActual = Math.abs(priceActual - price);

        // Calculate your score.
        return (int) ((1 - diffActual / max) * 100);
    }

    // Updates the constraint set from a layout id.
    private void updateConstraints(int constraint) {
        // Copies the constraints from the given layout resource and applies them to root, so the
        // same views move between the guessing and score arrangements without being inflated
        // again.
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(this, constraint);
        constraintSet.applyTo(root);
        // Asks the transition framework to animate the layout change on root rather than jump to
        // it.
        TransitionManager.beginDelayedTransition(root);
    }
}
