/*
 * Runs a missing-digit round: getProduct fetches one random product, and its callback stores
 * productPrice and calls initializeGame. initializeGame hides one whole-dollar digit behind an X
 * and offers it against one other digit on a top and a bottom button. setHigher and setLower
 * record which button is picked, and setAnswer scores it against correctChoice, updates the
 * three-step streak bar, resets the buttons and fetches the next product. Three correct answers in
 * a row go to the intermission, and a wrong one resets the streak.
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

/**
 * This game presents the player with a product where the price has
 * one missing digit and asks the player to identify the missing number.
 */

public class NthDigitActivity extends MinigameActivity {
    /**
     * 1 for the top button, 2 for the bottom one, 0 for no selection yet.
     */
    int selectedChoice = 0;
    /**
     * Which button, 1 top or 2 bottom, shows the hidden digit.
     */
    int correctChoice = 0;
    int totalCorrect = 0;
    int tempCorrect = 0;

    double productPrice = 0;

    ConstraintLayout root;
    ImageView imageProduct;
    TextView textBrand, textPrice;
    Button buttonTop, buttonBottom;
    Button buttonGo;
    TextView textProgress;
    ProgressBar progressBar;

    JSONArray jsonArray;
    JSONObject jsonProduct;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.game_nthdigit);
        super.onCreate(savedInstanceState);
        root = findViewById(R.id.root);
        Valririx.Globals.setRandomBackground(this, root);

        imageProduct = findViewById(R.id.imageProduct);
        textBrand = findViewById(R.id.textBrand);
        textPrice = findViewById(R.id.textPrice);
        buttonTop = findViewById(R.id.buttonTop);
        buttonBottom = findViewById(R.id.buttonBottom);
        buttonGo = findViewById(R.id.buttonGo);
        textProgress = findViewById(R.id.textProgress);
        progressBar = findViewById(R.id.progressBar);

        getProduct();
    }

    /**
     * Picks one whole-dollar digit at random and pairs it with one different digit. For 129.99,
     * the text "129.99" gives intString "129", strLen 3 and digitIndex 0 to 2; index 1 makes
     * correctNumber 2.
     */
    private void initializeGame() {
        // Get INT before decimal
        String intString = productPrice+"";
        // Cuts the Double.toString text at the decimal point, leaving only whole-dollar digits, so
        // cents are never the hidden digit.
        intString = intString.substring(0, intString.indexOf("."));

        int strLen = intString.length();
        int digitIndex = (int)(Math.random() * strLen);

        String randomChar = intString.charAt(digitIndex) + "";
        int correctNumber = Integer.parseInt(randomChar);
        int wrongNumber;

        // Redraws from 0 to 9 until the decoy differs from the right digit; nine of the ten values
        // are accepted.
        while(true) {
            wrongNumber = (int)(Math.random() * 10);
            if(wrongNumber != correctNumber) break;
        }

        // A coin flip places the right digit on top (choice 1) or on the bottom (choice 2).
        if(Math.random() > 0.5) {
            correctChoice = 1;
            buttonTop.setText(correctNumber + "");
            buttonBottom.setText(wrongNumber + "");
        } else {
            correctChoice = 2;
            buttonTop.setText(wrongNumber + "");
            buttonBottom.setText(correctNumber + "");
        }

        // Two decimals are forced, so a price of 5.5 shows as 5.50.
        String priceString = String.format("%.2f", productPrice);
        // The same index is hidden in the two-decimal text, which relies on both strings starting
        // with the same whole-dollar digits. For example, 129.99 with digitIndex 1 shows $1X9.99.
        String replacedString = priceString.substring(0, digitIndex) + "X" + priceString.substring(digitIndex+1);

        // With digitIndex 0 the text starts with X; for example, 5.49 shows as X.49.
        if(digitIndex == 0) {
            replacedString = "X" + priceString.substring(digitIndex+1);
        }

        textPrice.setText("$" + replacedString);
    }

    private void resetGame() {
        selectedChoice = 0;
        buttonTop.setBackground(getResources().getDrawable(R.drawable.button_game));
        buttonBottom.setBackground(getResources().getDrawable(R.drawable.button_game));
    }

    /**
     * Selects the top button as choice 1, which is correct when the right digit was placed on top.
     */
    public void setHigher(View v) {
        selectedChoice = 1;
        Valririx.Sound.playSound(this, R.raw.select);

        buttonTop.setBackground(getResources().getDrawable(R.drawable.button_game_pressed));
        buttonBottom.setBackground(getResources().getDrawable(R.drawable.button_game));
    }

    /**
     * Selects the bottom button as choice 2.
     */
    public void setLower(View v) {
        selectedChoice = 2;
        Valririx.Sound.playSound(this, R.raw.select);

        buttonTop.setBackground(getResources().getDrawable(R.drawable.button_game));
        buttonBottom.setBackground(getResources().getDrawable(R.drawable.button_game_pressed));
    }

    public void setAnswer(View v) {
        // The Go tap does nothing until a button has been picked.
        if(selectedChoice == 0) return;

        if(selectedChoice == correctChoice) {
            Valririx.Sound.playSound(this, R.raw.correct);
            totalCorrect++;

            if(totalCorrect == 3) {
                Valririx.Globals.gotoIntermission(this);
            }
        } else {
            Valririx.Sound.playSound(this, R.raw.wrong);
            // Keeps the lost streak so updateProgress can animate the bar down from it.
            tempCorrect = totalCorrect;
            totalCorrect = 0;
        }

        updateProgress();
        resetGame();
        getProduct();
    }

    /**
     * Same thirds as the other games: a streak of 1 moves from 0 to 33, and losing it moves from
     * 33 to 0.
     */
    public void updateProgress() {
        if(totalCorrect == 0) {
            float fPrev;
            int iPrev;

            fPrev = tempCorrect / 3f * 100f;
            iPrev = (int)fPrev;

            Valririx.Animation.doAnimation(progressBar, iPrev, 0);
        } else {
            float fPrev, fLast;
            int iPrev, iLast;

            fPrev = (totalCorrect-1) / 3f * 100f;
            fLast = totalCorrect / 3f * 100f;

            iPrev = (int)fPrev;
            iLast = (int)fLast;

            Valririx.Animation.doAnimation(progressBar, iPrev, iLast);
        }

        textProgress.setText(totalCorrect + " / 3");
    }

    /**
     * Requests one random product; textPrice and the digit buttons are only rewritten once the
     * listener has set productPrice.
     */
    public void getProduct() {
        try {
            JSONObject jo = new JSONObject();
            jo.put("action", "getRandomProducts");
            jo.put("count", 1);
            jo.put("player_id", 1);
            Log.d("ProductActivity", "JSON Object: " + jo.toString());

            StringRequest request = Valririx.Request.makeRequest(jo, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // A parse failure is printed and leaves the previous round's price text
                        // and buttons on screen.
                        jsonArray = new JSONArray(response);
                        jsonProduct = jsonArray.getJSONObject(0);

                        String image = jsonProduct.getString("image");
                        Valririx.Image.loadProduct(imageProduct, image);

                        textBrand.setText(jsonProduct.getString("brand"));
                        productPrice = jsonProduct.getDouble("price");

                        initializeGame();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            RequestQueue queue = Valririx.Request.getQueue(this);
            queue.add(request);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
