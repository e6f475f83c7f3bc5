/*
 * Runs a plus-or-minus round: getProduct fetches two random products in one call, shows both
 * images and stores their prices. initializeGame then shows the whole-dollar gap and sets which
 * sign is correct. setHigher and setLower record the pick and show it as a plus or minus sign.
 * setAnswer scores the pick, moves the three-step streak bar, resets the sign and buttons and
 * fetches a new pair. Three correct answers in a row lead to the intermission, and a wrong one
 * zeroes the streak.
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
 * This game presents the player with two items and the price difference
 * between them, and asks the player whether the second item costs more or less.
 */

public class PlusMinusActivity extends MinigameActivity {
    /**
     * 1 means plus (top button), 2 means minus (bottom button), 0 means nothing chosen.
     */
    int selectedChoice = 0;
    int correctChoice = 0;
    int totalCorrect = 0;
    int tempCorrect = 0;

    double productPrice = 0;
    double productPrice2 = 0;

    ConstraintLayout root;
    ImageView imageProduct, imageProduct2;
    TextView textSign, textNumber;
    Button buttonTop, buttonBottom;
    Button buttonGo;
    TextView textProgress;
    ProgressBar progressBar;

    JSONArray jsonArray;
    JSONObject jsonProduct;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.game_plusorminus);
        super.onCreate(savedInstanceState);
        root = findViewById(R.id.root);
        Valririx.Globals.setRandomBackground(this, root);

        imageProduct = findViewById(R.id.imageProduct);
        imageProduct2 = findViewById(R.id.imageProduct2);
        textSign = findViewById(R.id.textSign);
        textNumber = findViewById(R.id.textNumber);
        buttonTop = findViewById(R.id.buttonTop);
        buttonBottom = findViewById(R.id.buttonBottom);
        buttonGo = findViewById(R.id.buttonGo);
        textProgress = findViewById(R.id.textProgress);
        progressBar = findViewById(R.id.progressBar);

        getProduct();
    }

    private void initializeGame() {
        // The gap is truncated toward zero before its sign and size are used. For 20.50 then
        // 15.99, diff is -4.51, intDiff is -4, the text reads $4 and minus is correct; for a gap
        // of -0.51, intDiff is 0, so $0 is shown and plus counts as correct.
        double diff = productPrice2 - productPrice;
        int intDiff = (int)diff;
        int absValue = Math.abs(intDiff);

        textNumber.setText("$" + absValue);

        // Only a negative whole-dollar gap makes minus correct; zero and positive gaps make plus
        // correct.
        if(intDiff < 0) {
            correctChoice = 2; // Subtract
        } else {
            correctChoice = 1; // Add
        }
    }

    private void resetGame() {
        selectedChoice = 0;
        // Restores the placeholder sign so the next pair starts with no visible choice.
        textSign.setText("?");
        buttonTop.setBackground(getResources().getDrawable(R.drawable.button_game));
        buttonBottom.setBackground(getResources().getDrawable(R.drawable.button_game));
    }

    public void setHigher(View v) {
        selectedChoice = 1;
        Valririx.Sound.playSound(this, R.raw.select);

        // Shows the picked sign between the two products while the player decides.
        textSign.setText("+");
        buttonTop.setBackground(getResources().getDrawable(R.drawable.button_game_pressed));
        buttonBottom.setBackground(getResources().getDrawable(R.drawable.button_game));
    }

    public void setLower(View v) {
        selectedChoice = 2;
        Valririx.Sound.playSound(this, R.raw.select);

        textSign.setText("-");
        buttonTop.setBackground(getResources().getDrawable(R.drawable.button_game));
        buttonBottom.setBackground(getResources().getDrawable(R.drawable.button_game_pressed));
    }

    public void setAnswer(View v) {
        // The Go tap is ignored until a sign has been picked.
        if(selectedChoice == 0) return;

        if(selectedChoice == correctChoice) {
            Valririx.Sound.playSound(this, R.raw.correct);
            totalCorrect++;

            if(totalCorrect == 3) {
                Valririx.Globals.gotoIntermission(this);
            }
        } else {
            Valririx.Sound.playSound(this, R.raw.wrong);
            // Keeps the lost streak so the bar can animate down from it.
            tempCorrect = totalCorrect;
            totalCorrect = 0;
        }

        updateProgress();
        resetGame();
        getProduct();
    }

    /**
     * Animates in thirds: a streak of 3 moves from 66 to 100, and losing a streak of 2 moves from
     * 66 to 0.
     */
    public void updateProgress() {
        if (totalCorrect == 0) {
            float fPrev;
            int iPrev;

            fPrev = tempCorrect / 3f * 100f;
            iPrev = (int) fPrev;

            Valririx.Animation.doAnimation(progressBar, iPrev, 0);
        } else {
            float fPrev, fLast;
            int iPrev, iLast;

            fPrev = (totalCorrect - 1) / 3f * 100f;
            fLast = totalCorrect / 3f * 100f;

            iPrev = (int) fPrev;
            iLast = (int) fLast;

            Valririx.Animation.doAnimation(progressBar, iPrev, iLast);
        }

        textProgress.setText(totalCorrect + " / 3");
    }

    /**
     * Asks for two products at once; the reply must be an array of at least two objects, each with
     * image and price.
     */
    public void getProduct() {
        try {
            JSONObject jo = new JSONObject();
            jo.put("action", "getRandomProducts");
            jo.put("count", 2);
            jo.put("player_id", 1);
            Log.d("ProductActivity", "JSON Object: " + jo.toString());

            StringRequest request = Valririx.Request.makeRequest(jo, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // First Product
                        jsonArray = new JSONArray(response);
                        jsonProduct = jsonArray.getJSONObject(0);

                        String image = jsonProduct.getString("image");
                        Valririx.Image.loadProduct(imageProduct, image);

                        productPrice = jsonProduct.getDouble("price");

                        // Second Product
                        jsonProduct = jsonArray.getJSONObject(1);

                        image = jsonProduct.getString("image");
                        Valririx.Image.loadProduct(imageProduct2, image);

                        productPrice2 = jsonProduct.getDouble("price");


                        // Runs only after both prices are set, because the gap is computed from
                        // them.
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
