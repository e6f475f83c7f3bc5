/*
 * Runs a two-choice price quiz on one random product, picked by the top or bottom button, where
 * the shown price is either the real one or a shifted fake. onCreate fetches a product, and the
 * network callback fills the screen and calls initializeGame, which chooses what to show and
 * records the winning choice. The selection handlers store the player's pick, and setAnswer scores
 * it, animates the streak bar, clears the selection and fetches the next product. Three correct
 * answers in a row go to the intermission, and a miss drops the streak to zero.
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

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.valririx.wpir.R;
import com.valririx.wpir.helpers.Valririx;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrueFalseActivity extends MinigameActivity
{
    ConstraintLayout root;

    ImageView imageProduct;
    TextView textBrand, textPrice, textProgress;
    Button buttonTop, buttonBottom, buttonGo;
    ProgressBar progressBar;

    /**
     * selectedChoice is 0 for no pick, 1 for the top button and 2 for the bottom one;
     * correctChoice is 1 when the real price is shown and 2 when the fake is; totalCorrect is the
     * current streak; tempCorrect keeps the streak that the last miss ended.
     */
    int selectedChoice = 0, correctChoice = 0, totalCorrect = 0, tempCorrect = 0;
    double productPrice = 0;
    /**
     * Both hold the latest server reply and are replaced on each fetch.
     */
    JSONArray jsonArray;
    JSONObject jsonProduct;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        setContentView(R.layout.game_trueorfalse);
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

        // The first round starts only when this asynchronous fetch answers; until then the buttons
        // score against correctChoice 0.
        getProduct();
    }

    private void initializeGame()
    {
        double shiftedPrice, lowRange, highRange;

        // Both ranges fall in [0.25, 0.75), so the fake moves 25% to 75% away from the real price.
        lowRange = (Math.random() * 50 / 100) + 0.25;
        highRange = (Math.random() * 50 / 100) + 0.25;

        // Example: price 10.49 with highRange 0.4 gives 14.686, so the fake is 14.49; price 1.20
        // with highRange 0.3 gives 1.56, whose whole dollars match, so it becomes 2.20.
        shiftedPrice = productPrice + (highRange * productPrice);
        if (Math.random() > 0.5d)
            shiftedPrice = productPrice - (lowRange * productPrice);

        // Keep the cents of the real price so the fake one looks plausible
        double fakePrice = (int) shiftedPrice + (productPrice - (int) productPrice);
        // A fake that keeps the real whole dollars would be the real price: it moves up a dollar.
        if ((int) fakePrice == (int) productPrice)
            fakePrice += 1;

        textPrice.setText("$" + String.format("%.2f", fakePrice));

        // A coin flip decides whether the real or the fake price is displayed, so each choice wins
        // about half the time.
        if (Math.random() > 0.5d)
        {
            correctChoice = 1;
            textPrice.setText("$" + String.format("%.2f", productPrice));
        }
        else
        {
            correctChoice = 2;
            textPrice.setText("$" + String.format("%.2f", fakePrice));
        }
    }

    private void resetGame()
    {
        selectedChoice = 0;

        // Clears the pressed look from both buttons so the next round starts with nothing picked.
        buttonTop.setBackground(getResources().getDrawable(R.drawable.button_game));
        buttonBottom.setBackground(getResources().getDrawable(R.drawable.button_game));
    }

    /**
     * The clicked View is unused; only the stored choice and the button highlight change.
     */
    public void setHigher(View view)
    {
        selectedChoice = 1;
        Valririx.Sound.playSound(this, R.raw.select);

        buttonTop.setBackground(getResources().getDrawable(R.drawable.button_game_pressed));
        buttonBottom.setBackground(getResources().getDrawable(R.drawable.button_game));
    }

    public void setLower(View view)
    {
        selectedChoice = 2;
        Valririx.Sound.playSound(this, R.raw.select);

        buttonTop.setBackground(getResources().getDrawable(R.drawable.button_game));
        buttonBottom.setBackground(getResources().getDrawable(R.drawable.button_game_pressed));
    }

    public void setAnswer(View view)
    {
        // With no pick yet, pressing go does nothing: no sound, score or new product.
        if (selectedChoice == 0)
            return;

        if (selectedChoice == correctChoice)
        {
            Valririx.Sound.playSound(this, R.raw.correct);
            totalCorrect++;

            if (totalCorrect == 3)
                Valririx.Globals.gotoIntermission(this);
        }
        else
        {
            Valririx.Sound.playSound(this, R.raw.wrong);
            // The old streak is kept so updateProgress can animate the bar from it down to zero.
            tempCorrect = totalCorrect;
            totalCorrect = 0;
        }

        updateProgress();
        resetGame();
        getProduct();
    }

    public void updateProgress()
    {
        if (totalCorrect == 0)
        {
            // Example: a miss after two correct animates from 66 (66.67 truncated) to 0.
            float percent = tempCorrect / (float) 3 * 100;
            Valririx.Animation.doAnimation(progressBar, (int) percent, 0);
        }
        else
        {
            // Example: a second correct answer animates from 33 to 66.
            float percentMinus = (totalCorrect - 1) / (float) 3 * 100;
            float percent = totalCorrect / (float) 3 * 100;
            Valririx.Animation.doAnimation(progressBar, (int) percentMinus, (int) percent);
        }

        textProgress.setText(totalCorrect + " / 3");
    }

    public void getProduct()
    {
        try
        {
            // One product is requested, and the reply handler reads only its first element.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("action", "getRandomProducts");
            jsonObject.put("count", 1);
            jsonObject.put("player_id", 1);

            Log.d("ProductActivity", "JSON Object: " + jsonObject.toString());
            StringRequest stringRequest = Valririx.Request.makeRequest(jsonObject, new Response.Listener<String>()
            {
                @Override
                public void onResponse(String response)
                {
                    try
                    {
                        // If parsing or a key fails, the stack trace is printed and the round
                        // keeps its old price and correctChoice, though fields set before the
                        // failure stay updated.
                        jsonArray = new JSONArray(response);
                        jsonProduct = jsonArray.getJSONObject(0);
                        String imageFile = jsonProduct.getString("image");

                        Valririx.Image.loadProduct(imageProduct, imageFile);
                        textBrand.setText(jsonProduct.getString("brand"));

                        productPrice = jsonProduct.getDouble("price");
                        // This must follow setting productPrice, since both displayed prices come
                        // from it.
                        initializeGame();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });

            Valririx.Request.getQueue(this).add(stringRequest);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
