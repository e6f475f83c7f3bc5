/*
 * Runs a pick-the-cheapest game: each question fetches three random products and shows their
 * images and brands in top, middle and bottom slots. The player taps the one believed least
 * expensive, then presses Go. setProduct records and highlights the tapped slot, and setAnswer
 * compares it with correctChoice, which initializeGame derives from the three fetched prices.
 * Three right answers in a row end the round while a miss resets the run. Each answer animates the
 * progress bar and fetches a new set.
 */
package com.valririx.wpir.games;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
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

public class LeastExpensive2Activity extends MinigameActivity {

    ConstraintLayout root;
    TextView textTitle;
    /**
     * Slot arrays indexed 0 to 2; slot i is answer choice i + 1 and is filled from the i-th object
     * of the response.
     */
    ImageView[] imageProducts = new ImageView[3];
    TextView[] textBrands = new TextView[3];
    FrameLayout layoutTop, layoutMiddle, layoutBottom;
    Button buttonGo;
    ProgressBar progressBar;
    TextView textProgress;

    JSONArray jsonArray;
    JSONObject jsonProduct;

    /**
     * Choices 1, 2 and 3 stand for the first, second and third product; 0 in selectedChoice means
     * no pick yet.
     */
    int selectedChoice = 0, correctChoice = 0;
    int totalCorrect = 0, tempCorrect = 0;
    /**
     * Prices of the three shown products, each kept until a later response overwrites its slot.
     */
    double[] productPrices = new double[3];

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.game_mostexpensive2);
        super.onCreate(savedInstanceState);

        root = (ConstraintLayout) findViewById(R.id.root);
        Valririx.Globals.setRandomBackground(this,root);

        textTitle = (TextView) findViewById(R.id.textTitle);
        textTitle.setText("Least Expensive");

        imageProducts[0] = (ImageView) findViewById(R.id.imageProduct);
        imageProducts[1] = (ImageView) findViewById(R.id.imageProduct2);
        imageProducts[2] = (ImageView) findViewById(R.id.imageProduct3);

        textBrands[0] = (TextView) findViewById(R.id.textBrand);
        textBrands[1] = (TextView) findViewById(R.id.textBrand2);
        textBrands[2] = (TextView) findViewById(R.id.textBrand3);

        layoutTop = (FrameLayout) findViewById(R.id.layoutTop);
        layoutMiddle = (FrameLayout) findViewById(R.id.layoutMiddle);
        layoutBottom = (FrameLayout) findViewById(R.id.layoutBottom);

        buttonGo = (Button) findViewById(R.id.buttonGo);
        textProgress = (TextView) findViewById(R.id.textProgress);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        //get random products
        getProduct();

    }

    //=================================================================================MINIGAME LOGIC

    private void initializeGame(){
        // Where products tie for lowest, the lower one on screen counts, as in the two-product game.
        if (productPrices[0] < productPrices[1] && productPrices[0] < productPrices[2]){
            // Only a strictly cheapest first product wins here; a tie for lowest passes to the
            // later tests.
            correctChoice = 1;
        }else if (productPrices[1] <= productPrices[0] && productPrices[1] < productPrices[2]){
            // For example, with prices 3, 3, 5 the first test fails on 3 < 3 and this one holds,
            // so the second product is correct.
            correctChoice = 2;
        }else if (productPrices[2] <= productPrices[0] && productPrices[2] <= productPrices[1]){
            // Holds whenever the first two fail, for any real prices; e.g. 5, 3, 3 or three equal
            // prices both give 3.
            correctChoice = 3;
        }

    }

    /**
     * Clears the pick and all three highlights before the next set appears.
     */
    private void resetGame(){
        selectedChoice = 0;
        layoutTop.setBackground(getResources().getDrawable(R.drawable.button_game));
        layoutMiddle.setBackground(getResources().getDrawable(R.drawable.button_game));
        layoutBottom.setBackground(getResources().getDrawable(R.drawable.button_game));
    }

    /**
     * Shared by all three slots, which are told apart by view tag; the tag must be a String
     * holding an integer or the cast or parse throws.
     */
    public void setProduct(View v){
        Valririx.Sound.playSound(LeastExpensive2Activity.this,R.raw.select);

        // Tags 1 and 2 pick the first two slots; any other number picks the third.
        int selection = Integer.parseInt((String)v.getTag());

        if (selection == 1){
            selectedChoice = 1;

            layoutTop.setBackground(getResources().getDrawable(R.drawable.button_game_pressed));
            layoutMiddle.setBackground(getResources().getDrawable(R.drawable.button_game));
            layoutBottom.setBackground(getResources().getDrawable(R.drawable.button_game));

        }else if (selection == 2){
            selectedChoice = 2;

            layoutTop.setBackground(getResources().getDrawable(R.drawable.button_game));
            layoutMiddle.setBackground(getResources().getDrawable(R.drawable.button_game_pressed));
            layoutBottom.setBackground(getResources().getDrawable(R.drawable.button_game));

        }else {
            selectedChoice = 3;

            layoutTop.setBackground(getResources().getDrawable(R.drawable.button_game));
            layoutMiddle.setBackground(getResources().getDrawable(R.drawable.button_game));
            layoutBottom.setBackground(getResources().getDrawable(R.drawable.button_game_pressed));
        }
    }

    public void setAnswer(View v){
        if (selectedChoice == 0)
            return;

        if (selectedChoice == correctChoice){
            Valririx.Sound.playSound(LeastExpensive2Activity.this,R.raw.correct);
            totalCorrect++;

            // Three right in a row wins; the method still goes on to update, reset and fetch.
            if (totalCorrect == 3){
                //You Win the round
                Valririx.Globals.gotoIntermission(LeastExpensive2Activity.this);
            }
        }else{
            Valririx.Sound.playSound(LeastExpensive2Activity.this,R.raw.wrong);
            // Saved so the bar can drain from the run just lost.
            tempCorrect = totalCorrect;
            totalCorrect = 0;
        }

        updateProgress();
        resetGame();
        getProduct();

    }

    public void updateProgress(){
        if (totalCorrect == 0){
            // Run n maps to (int)(n / 3 * 100), so a lost run of 1 drains from 33 to 0.
            int percent = (int)((tempCorrect / 3.f) * 100);
            Valririx.Animation.doAnimation(progressBar,percent,0);

        }else{
            // A right answer grows the bar one third, e.g. run 2 animates 33 to 66.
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
            // Asks for three products at once to fill all slots.
            params.put("count", 3);
            params.put("player_id",1);

            Log.d("ProductActivity", "JSON Object: " + params.toString());

            StringRequest request = Valririx.Request.makeRequest(params, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try{
                        jsonArray = new JSONArray(response);
                        // Loops over however many objects arrive: a fourth would index past the
                        // arrays, throw and skip initializeGame, while fewer than three leave the
                        // remaining slots with the previous set's data.
                        for (int i = 0; i < jsonArray.length(); i++){
                            jsonProduct = jsonArray.getJSONObject(i);
                            String imageName = jsonProduct.getString("image");

                            //Load the image
                            Valririx.Image.loadProduct(imageProducts[i],imageName);
                            //Set the Brand Text
                            textBrands[i].setText(jsonProduct.getString("brand"));
                            //Get the Price
                            productPrices[i] = jsonProduct.getDouble("price");

                        }

                        //Initialize the minigame
                        initializeGame();

                    }catch (Exception e){
                        // Errors are only printed, so slots updated before the failure show new
                        // data while correctChoice stays from the previous set.
                        e.printStackTrace();
                    }
                }
            });

            // The app's one queue carries every fetch.
            Valririx.Request.getQueue(this).add(request);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
