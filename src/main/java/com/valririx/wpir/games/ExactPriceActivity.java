/*
 * Runs a two-choice price minigame: a fetched product is shown with its real price on one button
 * and a made-up price on the other, in random order, and the player picks the real one. onCreate
 * binds the views and calls getProduct, and the network reply stores the price and calls
 * initializeGame, which builds the decoy and sets correctChoice. setHigher and setLower record
 * which button is picked, and setAnswer scores it, animates progress, clears the pick and fetches
 * the next product. Three right answers in a row call gotoIntermission, and a wrong answer drops
 * the streak to zero.
 */
package com.valririx.wpir.games;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.valririx.wpir.R;
import com.valririx.wpir.helpers.Valririx;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExactPriceActivity extends MinigameActivity {

    ConstraintLayout root;
    ProgressBar progressBar;
    ImageView imageProduct;
    TextView textBrand;
    TextView textProgress;
    Button buttonTop;
    Button buttonBottom;
    Button buttonGo;

    JSONArray jsonArray;
    JSONObject jsonProduct;

    /**
     * 0 means no pick, 1 the top button and 2 the bottom button; correctChoice uses the same
     * codes.
     */
    int selectedChoice = 0;
    int correctChoice = 0;
    int totalCorrect = 0;
    int wasCorrect = 0; // temp count before resetting to 0
    double productPrice = 0.00;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the parent's onCreate runs with this
        // screen's views already in place.
        setContentView(R.layout.game_exactprice);
        super.onCreate(savedInstanceState);

        root = (ConstraintLayout) findViewById(R.id.root);
        Valririx.Globals.setRandomBackground(this, root);
        imageProduct = (ImageView) findViewById(R.id.imageProduct);
        textBrand = (TextView) findViewById(R.id.textBrand);
        buttonTop = (Button) findViewById(R.id.buttonTop);
        buttonBottom = (Button) findViewById(R.id.buttonBottom);
        buttonGo = (Button) findViewById(R.id.buttonGo);
        textProgress = (TextView) findViewById(R.id.textProgress);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        getProduct();
    }
    private void initializeGame(){
        // get two, one exact price product
        double tempValue = productPrice + (productPrice * ((0.25 + ((50 * Math.random() / 100)))));
        // A coin flip picks either a decoy 25% to 75% below the price or the higher tempValue; the
        // lower one stays above zero for any positive price.
        double opponentValue = (Math.random() > .5 ? productPrice - (productPrice * (0.25 + (50 * Math.random() / 100))) : tempValue);
        // For a price of 20.49 and a decoy of 10.245, the whole part 10 plus the real cents gives
        // about 10.49, so both buttons show the same cents.
        opponentValue = (int) opponentValue + (productPrice - (int)productPrice); // keep the real price's cents
        // Where the truncation lands on the real whole dollars, as it can under about $4, the decoy
        // moves up a dollar so that it never shows the real price.
        if ((int) opponentValue == (int) productPrice)
            opponentValue += 1;

        // Another coin flip decides which button holds the real price, and correctChoice records
        // that side.
        if (Math.random() > .5){
            correctChoice = 1;
            buttonTop.setText(Valririx.Utility.priceFormat((float) productPrice));
            buttonBottom.setText(Valririx.Utility.priceFormat((float) opponentValue));
        }
        else{
            correctChoice = 2;
            buttonTop.setText(Valririx.Utility.priceFormat((float) opponentValue));
            buttonBottom.setText(Valririx.Utility.priceFormat((float) productPrice));
        }
    }
    private void resetGame(){
        selectedChoice = 0;
        buttonTop.setBackground(getResources().getDrawable(R.drawable.button_game));
        buttonBottom.setBackground(getResources().getDrawable(R.drawable.button_game));
    }
    public void setHigher(View v){
        selectedChoice = 1;
        Valririx.Sound.playSound(this, R.raw.select);
        buttonTop.setBackground(getResources().getDrawable(R.drawable.button_game_pressed));
        buttonBottom.setBackground(getResources().getDrawable(R.drawable.button_game));
    }
    public void setLower(View v){
        selectedChoice = 2;
        Valririx.Sound.playSound(this, R.raw.select);
        buttonTop.setBackground(getResources().getDrawable(R.drawable.button_game));
        buttonBottom.setBackground(getResources().getDrawable(R.drawable.button_game_pressed));
    }
    public void setAnswer(View v){
        // Without a pick, a tap is ignored: no sound and no scoring.
        if (selectedChoice == 0)
            return;

        if (selectedChoice == correctChoice) {
            Valririx.Sound.playSound(this, R.raw.correct);
            totalCorrect++;
            // The method continues after gotoIntermission, so the bar still animates to 100 and a
            // new product is requested.
            if (totalCorrect == 3)
                Valririx.Globals.gotoIntermission(this);
        }
        else {
            Valririx.Sound.playSound(this, R.raw.wrong);
            // The lost streak is kept so the bar animates down from its current fill.
            wasCorrect = totalCorrect;
            totalCorrect = 0;
        }
        updateProgress();
        resetGame();
        getProduct(); // restart game
    }
    public void updateProgress(){
        if (totalCorrect == 0) { // mistake!
            // A lost streak of 1 animates the bar from 33 to 0.
            int fromPercentage = (int)((wasCorrect / 3f) * 100);
            Valririx.Animation.doAnimation(progressBar, fromPercentage, 0); // reset to 0
        }
        else {
            // The bar moves in truncated thirds: streak 2 animates 33 to 66, and streak 3 animates
            // 66 to 100.
            int fromPercentage = (int)(((totalCorrect-1) / 3f)  * 100);
            int toPercentage = (int)((totalCorrect / 3f) * 100);

            Valririx.Animation.doAnimation(progressBar, fromPercentage, toPercentage); // from, to
        }

        // update count
        textProgress.setText(totalCorrect + " / 3");
    }
    /**
     * Requests one random product, and the reply fills the screen and sets a new question. A reply
     * that fails to parse, or an empty array, is only printed, and the previous product and answer
     * stay in place. The app's one Volley queue carries the request.
     */
    public void getProduct(){
        try {
            JSONObject postObject = new JSONObject();
            postObject.put("action", "getRandomProducts");
            postObject.put("count", 1);
            postObject.put("player_id", 1);

            Log.d("ProductActivity", "JSON Object: " + postObject.toString());

            // The reply is handled later by the listener; this try only covers building the body
            // and queueing the request.
            StringRequest request = Valririx.Request.makeRequest(postObject, new Response.Listener<String>() {
                public void onResponse(String response) {
                    try {
                        jsonArray = new JSONArray(response);
                        jsonProduct = jsonArray.getJSONObject(0);
                        String theImageUrl = jsonProduct.getString("image");
                        Valririx.Image.loadProduct(imageProduct, theImageUrl);
                        textBrand.setText(jsonProduct.getString("brand"));
                        // initializeGame runs only once the image, brand and price have all been
                        // read without error.
                        productPrice = jsonProduct.getDouble("price"); // get price
                        initializeGame(); // initial game
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // add request to volley
            RequestQueue queue = Valririx.Request.getQueue(this);
            queue.add(request);
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }
}
