/*
 * Runs a pick-the-price round: getProduct asks the server for one random product, and its response
 * callback fills the image, brand and productPrice before initializeGame writes the real price and
 * three decoys onto four buttons. setChoice records and highlights the tapped button. setAnswer
 * scores that choice against correctChoice, moves the streak bar, clears the selection and calls
 * getProduct again for the next round. Three correct answers in a row lead to the intermission
 * screen, and a wrong answer drops the streak to zero.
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
 * This game presents the player with one product and four prices
 * and asks the player to pick the correct price.
 */

public class MultipleChoiceActivity extends MinigameActivity {
    /**
     * Position 1 to 4 of the highlighted button; 0 means nothing is selected, and setAnswer then
     * ignores the tap.
     */
    int selectedChoice = 0;
    /**
     * Position 1 to 4 of the button holding the real price, drawn fresh each round.
     */
    int correctChoice = 0;
    int totalCorrect = 0;
    /**
     * Streak held just before a wrong answer cleared it, so updateProgress can animate the bar
     * down from there.
     */
    int tempCorrect = 0;

    double productPrice = 0;

    ConstraintLayout root;
    ImageView imageProduct;
    TextView textBrand;
    Button[] buttons = new Button[4];
    Button buttonGo;
    TextView textProgress;
    ProgressBar progressBar;

    JSONArray jsonArray;
    JSONObject jsonProduct;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.game_multiplechoice);
        super.onCreate(savedInstanceState);
        root = findViewById(R.id.root);
        Valririx.Globals.setRandomBackground(this, root);

        imageProduct = findViewById(R.id.imageProduct);
        textBrand = findViewById(R.id.textBrand);
        buttons[0] = findViewById(R.id.button);
        buttons[1] = findViewById(R.id.button2);
        buttons[2] = findViewById(R.id.button3);
        buttons[3] = findViewById(R.id.button4);
        buttonGo = findViewById(R.id.buttonGo);
        textProgress = findViewById(R.id.textProgress);
        progressBar = findViewById(R.id.progressBar);

        getProduct();
    }

    /**
     * A coin flip puts each decoy either at three to four times the price or between zero and the
     * price, and each decoy keeps the real cents. For 12.49 with a random factor of 0.5, the upper
     * form gives 12.49 * 3.5 = 43.715, which becomes 43.49; a factor of 0.1 in the lower form
     * gives 11.241, which becomes 11.49.
     */
    private void initializeGame() {
        double[] decoyPrices = new double[3];
        for(int i=0; i<3; i++) {
            decoyPrices[i] = productPrice + productPrice * ((Math.random() * 100/100) + 2.0);

            if(Math.random() > 0.5) {
                decoyPrices[i] = productPrice - productPrice * ((Math.random() * 100/100) + 0.0);
            }
            // Keeps the decoy's whole dollars and grafts on the real price's fractional part, so
            // decoys differ from the answer in dollars, not cents.
            decoyPrices[i] = (int)decoyPrices[i] + (productPrice - (int)productPrice);
            // A decoy that keeps the real whole dollars would show the real price: it moves up a
            // dollar.
            if((int)decoyPrices[i] == (int)productPrice)
                decoyPrices[i] += 1;
        }

        // Uniform over 1 to 4, so correctChoice-1 is a valid index into buttons.
        correctChoice = (int)(Math.random() * 4) + 1;

        // Advances only on decoy slots, so the three decoys fill the remaining buttons in order.
        int decoyCursor = 0;
        for(int i=0; i<buttons.length; i++) {
            if(correctChoice-1 == i) {
                buttons[i].setText("$" + String.format("%.2f", productPrice));
            } else {
                buttons[i].setText("$" + String.format("%.2f", decoyPrices[decoyCursor]));
                decoyCursor++;
            }
        }
    }

    private void resetGame() {
        selectedChoice = 0;
        for(int i=0; i<buttons.length; i++) {
            buttons[i].setBackground(getResources().getDrawable(R.drawable.button_game));
        }
    }

    public void setChoice(View v) {
        // Each choice button's tag must be a numeric string; the loop below highlights the button
        // whose position 1 to 4 equals it.
        selectedChoice = Integer.parseInt((String)v.getTag());
        Valririx.Sound.playSound(this, R.raw.select);

        for(int i=0; i<buttons.length; i++) {
            if(i+1 == selectedChoice) {
                buttons[i].setBackground(getResources().getDrawable(R.drawable.button_game_pressed));
            } else {
                buttons[i].setBackground(getResources().getDrawable(R.drawable.button_game));
            }
        }
    }

    public void setAnswer(View v) {
        if(selectedChoice == 0) return;

        if(selectedChoice == correctChoice) {
            Valririx.Sound.playSound(this, R.raw.correct);
            totalCorrect++;

            if(totalCorrect == 3) {
                Valririx.Globals.gotoIntermission(this);
            }
        } else {
            Valririx.Sound.playSound(this, R.raw.wrong);
            tempCorrect = totalCorrect;
            totalCorrect = 0;
        }

        // Runs after every scored answer, including the one that calls the intermission, and
        // requests a fresh product.
        updateProgress();
        resetGame();
        getProduct();
    }

    /**
     * Animates in thirds: a streak of 2 moves from (int)33.33 = 33 to (int)66.67 = 66, and 3 moves
     * from 66 to 100. After a loss the bar falls from the saved streak, for example from 66 to 0.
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
     * Sends {"action":"getRandomProducts","count":1,"player_id":1} through the shared queue; the
     * buttons are rewritten only when the listener receives the reply.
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
                        // Expects a JSON array whose first object has image, brand and price; a
                        // parse error is printed and the round is not initialized.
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
