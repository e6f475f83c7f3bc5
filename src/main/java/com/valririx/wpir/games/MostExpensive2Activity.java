/*
 * Runs a three-product round where the player must pick the most expensive item. onCreate binds
 * the views and calls getProduct, whose network callback fills the images, brands and
 * productPrices and then has initializeGame set correctChoice. Tapping a product goes through
 * setProduct, which records selectedChoice and highlights only that frame. The Go button's
 * setAnswer scores the pick, updates the streak, then calls updateProgress, resetGame and
 * getProduct in that order for the next round. Three right answers in a row open the intermission
 * screen, and a miss drops the streak to zero.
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

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.valririx.wpir.R;
import com.valririx.wpir.helpers.Valririx;

import org.json.JSONArray;
import org.json.JSONObject;

public class MostExpensive2Activity extends MinigameActivity {
    ConstraintLayout root;
    FrameLayout layoutTop, layoutMiddle, layoutBottom;
    TextView textTitle, textProgress;
    /**
     * Slot i of textBrands, imageProducts and productPrices all describe the i-th element of the
     * server's reply.
     */
    TextView[] textBrands = new TextView[3];

    ProgressBar progressBar;

    ImageView[] imageProducts = new ImageView[3];

    Button buttonGo;

    /**
     * 0 means nothing is picked; 1, 2 and 3 are the top, middle and bottom frames, scored against
     * productPrices[0], [1] and [2].
     */
    int selectedChoice = 0;
    /**
     * Stays 0 until the first reply arrives, so a pick made before then cannot match.
     */
    int correctChoice = 0;
    int totalCorrect = 0;
    /**
     * Streak length just before the last miss, read only by updateProgress to animate the bar down
     * from there.
     */
    int tempCorrect = 0;

    double[] productPrices = new double[3];

    JSONArray jsonArray;
    JSONObject jsonProduct;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before super.onCreate, because MinigameActivity.onCreate looks up
        // R.id.adView in it.
        setContentView(R.layout.game_mostexpensive2);
        super.onCreate(savedInstanceState);

        root = findViewById(R.id.root);
        Valririx.Globals.setRandomBackground(MostExpensive2Activity.this, root);

        textTitle = findViewById(R.id.textTitle);
        textTitle.setText("Most Expensive");

        imageProducts[0] = findViewById(R.id.imageProduct);
        imageProducts[1] = findViewById(R.id.imageProduct2);
        imageProducts[2] = findViewById(R.id.imageProduct3);

        textBrands[0] = findViewById(R.id.textBrand);
        textBrands[1] = findViewById(R.id.textBrand2);
        textBrands[2] = findViewById(R.id.textBrand3);

        layoutTop = findViewById(R.id.layoutTop);
        layoutMiddle = findViewById(R.id.layoutMiddle);
        layoutBottom = findViewById(R.id.layoutBottom);

        buttonGo = findViewById(R.id.buttonGo);

        textProgress = findViewById(R.id.textProgress);

        progressBar = findViewById(R.id.progressBar);

        getProduct();
    }

    /**
     * Where products tie for highest, the lower one on screen counts, as in the two-product game.
     */
    private void initializeGame()
    {
        // Example with prices 10, 10, 5: the first test fails because 10 > 10 is false, the second
        // passes, so choice 2; with 5, 10, 10 only the third passes, giving choice 3.
        if ((productPrices[0] > productPrices[1]) && (productPrices[0] > productPrices[2]))
            correctChoice = 1;
        else if ((productPrices[1] >= productPrices[0]) && (productPrices[1] > productPrices[2]))
            correctChoice = 2;
        else if ((productPrices[2] >= productPrices[0]) && (productPrices[2] >= productPrices[1]))
            correctChoice = 3;
    }

    private void resetGame()
    {
        // Clearing selectedChoice makes setAnswer ignore the button until the player picks again.
        selectedChoice = 0;

        layoutTop.setBackground(getResources().getDrawable(R.drawable.button_game));
        layoutMiddle.setBackground(getResources().getDrawable(R.drawable.button_game));
        layoutBottom.setBackground(getResources().getDrawable(R.drawable.button_game));
    }

    public void setProduct(View view)
    {
        Valririx.Sound.playSound(MostExpensive2Activity.this, R.raw.select);


        // The tag must be a String holding an integer, or this throws; "1" is top, "2" is middle,
        // and any other number falls to the bottom frame.
        int selected = Integer.parseInt((String) view.getTag());

        // Each branch sets all three backgrounds so exactly one frame shows as pressed.
        if (selected == 1) {
            selectedChoice = 1;
            layoutTop.setBackground(getResources().getDrawable(R.drawable.button_game_pressed));
            layoutMiddle.setBackground(getResources().getDrawable(R.drawable.button_game));
            layoutBottom.setBackground(getResources().getDrawable(R.drawable.button_game));
        }
        else if (selected == 2)
        {
            selectedChoice = 2;
            layoutTop.setBackground(getResources().getDrawable(R.drawable.button_game));
            layoutMiddle.setBackground(getResources().getDrawable(R.drawable.button_game_pressed));
            layoutBottom.setBackground(getResources().getDrawable(R.drawable.button_game));
        }
        else {
            selectedChoice = 3;
            layoutTop.setBackground(getResources().getDrawable(R.drawable.button_game));
            layoutMiddle.setBackground(getResources().getDrawable(R.drawable.button_game));
            layoutBottom.setBackground(getResources().getDrawable(R.drawable.button_game_pressed));
        }
    }

    public void setAnswer(View view) {
        // No product picked yet, so the press does nothing.
        if (selectedChoice == 0)
            return;

        if (selectedChoice == correctChoice) {
            Valririx.Sound.playSound(MostExpensive2Activity.this, R.raw.correct);
            totalCorrect++;

            if (totalCorrect == 3) {
                // The method keeps running after this, so the progress update and the next request
                // still happen.
                Valririx.Globals.gotoIntermission(MostExpensive2Activity.this);
            }
        }
        else {
            Valririx.Sound.playSound(MostExpensive2Activity.this, R.raw.wrong);
            // Keeping the old streak lets updateProgress start the bar where it was, e.g. a miss
            // at 1 animates from 33 down to 0.
            tempCorrect = totalCorrect;
            totalCorrect = 0;
        }

        updateProgress();
        resetGame();
        getProduct();
    }

    /**
     * Percentages are streak / 3 * 100, truncated by the int cast: 1 is 33, 2 is 66, 3 is 100. A
     * right answer animates from the previous step to the new one, e.g. 66 to 100; a miss animates
     * from tempCorrect's step to 0.
     */
    public void updateProgress()
    {
        int endProgress = 0;

        if (totalCorrect == 0) {
            endProgress = (int) (((float) tempCorrect / (float) 3) * 100);
            Valririx.Animation.doAnimation(progressBar, endProgress, 0);
        }
        else {
            Valririx.Animation.doAnimation(progressBar, (int) (((float) (totalCorrect - 1) / (float) 3) * 100), (int) (((float) (totalCorrect) / (float) 3) * 100));
        }

        textProgress.setText(totalCorrect + " / 3");
    }

    /**
     * Asks for three random products; the request is asynchronous, so this returns before any view
     * changes.
     */
    public void getProduct()
    {
        try {
            JSONObject object = new JSONObject();

            object.put("action", "getRandomProducts");
            // Must match the three-slot arrays, since the loop writes one slot per returned
            // element.
            object.put("count", 3);
            object.put("player_id", 1);

            Log.d("ProductActivity", "JSON Object: " + object.toString());

            StringRequest stringRequest = Valririx.Request.makeRequest(object, new Response.Listener<String>() {
                @Override
                public void onResponse(String response)
                {
                    try {
                        // A reply that is not a JSON array of objects with image, brand and price
                        // throws here or in the loop and is caught below, skipping initializeGame
                        // so correctChoice keeps the previous round's value.
                        jsonArray = new JSONArray(response);

                        for (int i=0; i < jsonArray.length(); i++) {
                            jsonProduct = jsonArray.getJSONObject(i);
                            String productImage = jsonProduct.getString("image");

                            Valririx.Image.loadProduct(imageProducts[i], productImage);

                            textBrands[i].setText(jsonProduct.getString("brand"));
                            productPrices[i] = jsonProduct.getDouble("price");
                        }

                        // Runs only after the loop has stored every price, since it compares all
                        // three.
                        initializeGame();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // The app's one queue carries every request.
            RequestQueue queue = Valririx.Request.getQueue(MostExpensive2Activity.this);
            queue.add(stringRequest);
        }
        catch (Exception e) {
            // Errors while building the request body are only printed, so no new round loads.
            e.printStackTrace();
        }
    }
}
