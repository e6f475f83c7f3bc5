/*
 * Runs a higher-or-lower game: each question fetches one random product and shows its image and
 * brand with a price moved 25% to 75% up or down. The player says whether the real price is higher
 * or lower. setHigher and setLower only record a pick, and setAnswer judges it against
 * correctChoice, which initializeGame sets once the fetched price arrives. Three right answers in
 * a row end the round, a miss resets the run, and each answer animates the progress bar and
 * fetches the next product.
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

public class HigherLowerActivity extends MinigameActivity {

    ConstraintLayout root;
    ImageView imageProduct;
    TextView textBrand, textPrice, textProgress;
    Button buttonTop, buttonBottom, buttonGo;
    ProgressBar progressBar;

    JSONArray jsonArray;
    JSONObject jsonProduct;

    /**
     * Both use 1 for higher (top button) and 2 for lower (bottom button); 0 in selectedChoice
     * means no pick yet, so Go does nothing.
     */
    int selectedChoice = 0, correctChoice = 0;
    /**
     * totalCorrect is the current run of right answers; tempCorrect keeps the run a miss just
     * ended so the bar can drain from it.
     */
    int totalCorrect = 0, tempCorrect = 0;
    double productPrice = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.game_higherorlower);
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
        double price = productPrice;

        double changePrice = productPrice + (((Math.random()*50)/100) + .25) * price;
        // About half the time a separately drawn 25% to 75% cut replaces the raise, so the shown
        // price stays at least a quarter of the real one.
        if (Math.random() > .5) changePrice = productPrice - (((Math.random()*50)/100) + .25) * price;
        // Whole dollars come from the changed price and cents from the real one, e.g. 19.99 raised
        // by 40% is 27.986, shown as 27 + 0.99 = 27.99.
        price = (int)changePrice + (price - (int)price);

        textPrice.setText("$" + String.format("%.2f", price));

        // Equal prices count as lower, which can occur under a dollar, e.g. 0.50 raised by 25% is
        // 0.625, shown as 0 + 0.50.
        if (productPrice > price){
            correctChoice = 1;
        }else{
            correctChoice = 2;
        }
    }

    private void resetGame(){
        selectedChoice = 0;
        buttonTop.setBackground(getResources().getDrawable(R.drawable.button_game));
        buttonBottom.setBackground(getResources().getDrawable(R.drawable.button_game));
    }

    public void setHigher(View v){
        selectedChoice = 1;
        Valririx.Sound.playSound(HigherLowerActivity.this,R.raw.select);
        buttonTop.setBackground(getResources().getDrawable(R.drawable.button_game_pressed));
        buttonBottom.setBackground(getResources().getDrawable(R.drawable.button_game));

    }

    public void setLower(View v){
        selectedChoice = 2;
        Valririx.Sound.playSound(HigherLowerActivity.this,R.raw.select);
        buttonTop.setBackground(getResources().getDrawable(R.drawable.button_game));
        buttonBottom.setBackground(getResources().getDrawable(R.drawable.button_game_pressed));
    }

    public void setAnswer(View v){
        if (selectedChoice == 0)
            return;

        if (selectedChoice == correctChoice){
            Valririx.Sound.playSound(HigherLowerActivity.this,R.raw.correct);
            totalCorrect++;

            // The call does not end this method, so progress, reset and a new fetch still follow.
            if (totalCorrect == 3){
                //You Win the round
                Valririx.Globals.gotoIntermission(HigherLowerActivity.this);
            }
        }else{
            Valririx.Sound.playSound(HigherLowerActivity.this,R.raw.wrong);
            tempCorrect = totalCorrect;
            totalCorrect = 0;
        }

        // Until the new product's response arrives, correctChoice still belongs to the question
        // just answered.
        updateProgress();
        resetGame();
        getProduct();

    }

    public void updateProgress(){
        if (totalCorrect == 0){
            // A run of n fills (int)(n / 3 * 100) percent, so a lost run of 2 drains from 66 to 0.
            int percent = (int)((tempCorrect / 3.f) * 100);
            Valririx.Animation.doAnimation(progressBar,percent,0);

        }else{
            // For example, moving from a run of 1 to 2 animates 33 to 66.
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
                        // Errors are only printed: anything set before the failure shows new data,
                        // and the rest, including correctChoice, stays from the last question.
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
