/*
 * Runs a guess-the-digit game: each question fetches one random product and shows its price with
 * the ones digit of the dollar amount replaced by X. That digit and one wrong digit go on the top
 * and bottom buttons in random order. setHigher and setLower record a pick of the top or bottom
 * button, setAnswer judges it against correctChoice, and three right answers in a row end the
 * round while a miss resets the run. Each answer animates the progress bar and fetches the next
 * product, whose arrival sets up the new question.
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

public class LastDigitActivity extends MinigameActivity {

    ConstraintLayout root;
    ImageView imageProduct;
    TextView textBrand, textPrice, textProgress;
    Button buttonTop, buttonBottom, buttonGo;
    ProgressBar progressBar;

    JSONArray jsonArray;
    JSONObject jsonProduct;

    /**
     * 1 means the top button and 2 the bottom; 0 in selectedChoice means no pick since the last
     * reset.
     */
    int selectedChoice = 0, correctChoice = 0;
    int totalCorrect = 0, tempCorrect = 0;
    double productPrice = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.game_nthdigit);
        super.onCreate(savedInstanceState);

        root = (ConstraintLayout) findViewById(R.id.root);
        Valririx.Globals.setRandomBackground(this,root);

        imageProduct = (ImageView) findViewById(R.id.imageProduct);
        textBrand = (TextView) findViewById(R.id.textBrand);
        textPrice = (TextView) findViewById(R.id.textPrice);

        buttonTop = (Button) findViewById(R.id.buttonTop);
        buttonBottom = (Button) findViewById(R.id.buttonBottom);
        buttonGo = (Button) findViewById(R.id.buttonGo);

        textProgress = (TextView) findViewById(R.id.textProgress);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        //get a random product
        getProduct();

    }

    //=================================================================================MINIGAME LOGIC

    private void initializeGame(){
        // The text before the point in the price's string form is the dollar part, e.g. 24.5 gives
        // "24.5", point at index 2, dollar part "24".
        String finalPrice = productPrice + "";
        int decimal = finalPrice.indexOf(".");

        String wholeNumber = finalPrice.substring(0,decimal);

        // An index, not a digit: the ones digit's position, 1 for "24", reused on the formatted
        // price below.
        int lastDigit = wholeNumber.length() - 1;
        int correctDigit = Integer.parseInt(wholeNumber.charAt(lastDigit) + "");
        int randomDigit = (int)(Math.random() * 10);

        // Redrawn until it differs, so the two buttons never show the same digit.
        while (randomDigit == correctDigit){
            randomDigit = (int)(Math.random() * 10);
        }

        // The correct digit goes on top (choice 1) or bottom (choice 2) about equally often.
        if (Math.random() > .5){
            correctChoice = 1;
            buttonTop.setText(correctDigit + "");
            buttonBottom.setText(randomDigit + "");
        }else{
            correctChoice = 2;
            buttonTop.setText(randomDigit + "");
            buttonBottom.setText(correctDigit + "");
        }


        finalPrice = String.format("%.2f",productPrice);
        // For example, 24.5 formats as "24.50" and becomes "2X.50".
        finalPrice = finalPrice.substring(0,lastDigit) + "X" + finalPrice.substring(lastDigit+1);


        // A one-digit dollar amount such as 7.99 gives "X.99".
        if (lastDigit == 0){
            finalPrice = "X" + finalPrice.substring(lastDigit+1);
        }
        textPrice.setText("$" + finalPrice);

    }

    private void resetGame(){
        selectedChoice = 0;
        buttonTop.setBackground(getResources().getDrawable(R.drawable.button_game));
        buttonBottom.setBackground(getResources().getDrawable(R.drawable.button_game));
    }

    /**
     * Records the top button's digit as the pick (1) and highlights only that button.
     */
    public void setHigher(View v){
        selectedChoice = 1;
        Valririx.Sound.playSound(LastDigitActivity.this,R.raw.select);
        buttonTop.setBackground(getResources().getDrawable(R.drawable.button_game_pressed));
        buttonBottom.setBackground(getResources().getDrawable(R.drawable.button_game));

    }

    /**
     * Same for the bottom button's digit (2).
     */
    public void setLower(View v){
        selectedChoice = 2;
        Valririx.Sound.playSound(LastDigitActivity.this,R.raw.select);
        buttonTop.setBackground(getResources().getDrawable(R.drawable.button_game));
        buttonBottom.setBackground(getResources().getDrawable(R.drawable.button_game_pressed));
    }

    public void setAnswer(View v){
        if (selectedChoice == 0)
            return;

        if (selectedChoice == correctChoice){
            Valririx.Sound.playSound(LastDigitActivity.this,R.raw.correct);
            totalCorrect++;

            // Reaching three does not end this method; progress, reset and a new fetch still run.
            if (totalCorrect == 3){
                //You Win the round
                Valririx.Globals.gotoIntermission(LastDigitActivity.this);
            }
        }else{
            Valririx.Sound.playSound(LastDigitActivity.this,R.raw.wrong);
            // Kept so updateProgress can drain the bar from the lost run.
            tempCorrect = totalCorrect;
            totalCorrect = 0;
        }

        // correctChoice keeps the answered question's value until the next response arrives.
        updateProgress();
        resetGame();
        getProduct();

    }

    public void updateProgress(){
        if (totalCorrect == 0){
            // A lost run of 2 gives (int)(2 / 3 * 100) = 66, animated down to 0.
            int percent = (int)((tempCorrect / 3.f) * 100);
            Valririx.Animation.doAnimation(progressBar,percent,0);

        }else{
            // After a right answer the bar moves one third, e.g. a run of 3 animates 66 to 100.
            int percent1 = (int)(((totalCorrect - 1) / 3.f) * 100);
            int percent2 = (int)((totalCorrect / 3.f) * 100);
            Valririx.Animation.doAnimation(progressBar,percent1,percent2);
        }

        textProgress.setText(totalCorrect +  " / 3");

    }

    //=================================================================================API CALLS
    public void getProduct(){
        try{


            JSONObject params = new JSONObject();
            params.put("action","getRandomProducts");
            params.put("count", 1);
            params.put("player_id",1);

            Log.d("ProductActivity", "JSON Object: " + params.toString());

            StringRequest request = Valririx.Request.makeRequest(params, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try{
                        jsonArray = new JSONArray(response);
                        // Only the first returned object is used.
                        jsonProduct = jsonArray.getJSONObject(0);
                        String imageName = jsonProduct.getString("image");

                        //Load the image
                        Valririx.Image.loadProduct(imageProduct,imageName);
                        //Set the Brand Text
                        textBrand.setText(jsonProduct.getString("brand"));

                        //Get the Price
                        productPrice = jsonProduct.getDouble("price");

                        //Initialize the minigame
                        initializeGame();

                    }catch (Exception e){
                        // A parse error is only printed; fields not yet set, including
                        // correctChoice, keep the previous question's values.
                        e.printStackTrace();
                    }
                }
            });

            Valririx.Request.getQueue(this).add(request);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
