/*
 * Runs a first-digit price minigame: a fetched product's price is shown with its leading digit
 * replaced by X, and the player picks that digit from two buttons, the other holding a different
 * random digit. onCreate binds the views and calls getProduct, and the network reply stores the
 * price and calls initializeGame, which sets both buttons, correctChoice and the masked price.
 * setHigher and setLower record the pick, and setAnswer scores it, animates progress, clears the
 * pick and fetches the next product. Three right answers in a row call gotoIntermission, and a
 * wrong one drops the streak to zero.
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

public class FirstDigitActivity extends MinigameActivity {

    ConstraintLayout root;
    ProgressBar progressBar;
    ImageView imageProduct;
    TextView textBrand;
    TextView textPrice;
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
        setContentView(R.layout.game_nthdigit);
        super.onCreate(savedInstanceState);

        root = (ConstraintLayout) findViewById(R.id.root);
        Valririx.Globals.setRandomBackground(this, root);
        imageProduct = (ImageView) findViewById(R.id.imageProduct);
        textBrand = (TextView) findViewById(R.id.textBrand);
        textPrice = (TextView) findViewById(R.id.textPrice);
        buttonTop = (Button) findViewById(R.id.buttonTop);
        buttonBottom = (Button) findViewById(R.id.buttonBottom);
        buttonGo = (Button) findViewById(R.id.buttonGo);
        textProgress = (TextView) findViewById(R.id.textProgress);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        getProduct();
    }
    private void initializeGame(){
        String tmp = ""+productPrice;
        String wholeNumber = tmp.substring(0, tmp.indexOf("."));
        // For 37.25, tmp is "37.25", wholeNumber is "37" and the answer is 3; a price under a
        // dollar, such as 0.75, gives 0.
        int correctValue = Integer.parseInt(""+wholeNumber.charAt(0));

        // Generate opponent value, no same compare
        int opponentValue = 0;
        // Draws 0 to 9 until the result differs from the answer, so the two buttons never show the
        // same digit; each draw succeeds with a chance of 9 in 10.
        do{
            opponentValue = (int) (10 * Math.random());
        } while(opponentValue == correctValue);

        // assign answers
        if (Math.random() > .5){
            correctChoice = 1;
            buttonTop.setText(correctValue + "");
            buttonBottom.setText(opponentValue + "");
        }
        else {
            correctChoice = 2;
            buttonTop.setText(opponentValue + "");
            buttonBottom.setText(correctValue + "");
        }

        // hide the first digit of the price
        String newTxt = String.format("%.2f", productPrice);
        // Both this step and the next put X in place of character 0, so 37.25 shows as "$X7.25"
        // and 0.75 as "$X.75".
        newTxt =  newTxt.substring(0, 0) + "X" + newTxt.substring(1);

        newTxt = "X" + newTxt.substring(1);

        textPrice.setText("$" + newTxt);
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
            // A lost streak of 2 animates the bar from 66 to 0.
            int fromPercentage = (int)((wasCorrect / 3f) * 100);
            Valririx.Animation.doAnimation(progressBar, fromPercentage, 0); // reset to 0
        }
        else {
            // The bar moves in truncated thirds: streak 1 animates 0 to 33, and streak 3 animates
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
