/*
 * Runs a two-product round where the player must pick the cheaper item. onCreate binds the views
 * and calls getProduct, whose network callback fills the images, brands and productPrices and then
 * has initializeGame set correctChoice. Tapping a product goes through setProduct, which records
 * selectedChoice and highlights that frame. The Go button's setAnswer scores the pick, updates the
 * streak, then calls updateProgress, resetGame and getProduct in that order to start the next
 * round. Three right answers in a row open the intermission screen, and a miss drops the streak to
 * zero.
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

public class LeastExpensiveActivity extends MinigameActivity {
    ConstraintLayout root;
    FrameLayout layoutTop, layoutBottom;
    TextView textTitle, textProgress;
    /**
     * Slot i of textBrands, imageProducts and productPrices all describe the i-th element of the
     * server's reply.
     */
    TextView[] textBrands = new TextView[2];

    ProgressBar progressBar;

    ImageView[] imageProducts = new ImageView[2];

    Button buttonGo;

    /**
     * 0 means nothing is picked; 1 is the top frame and productPrices[0], 2 is the bottom frame
     * and productPrices[1].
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

    double[] productPrices = new double[2];

    JSONArray jsonArray;
    JSONObject jsonProduct;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before super.onCreate, because MinigameActivity.onCreate looks up
        // R.id.adView in it.
        setContentView(R.layout.game_mostexpensive);
        super.onCreate(savedInstanceState);

        root = findViewById(R.id.root);
        Valririx.Globals.setRandomBackground(LeastExpensiveActivity.this, root);

        textTitle = findViewById(R.id.textTitle);
        // The most-expensive layout is reused, so this title is what tells the player which item
        // to look for.
        textTitle.setText("Least Expensive");

        imageProducts[0] = findViewById(R.id.imageProduct);
        imageProducts[1] = findViewById(R.id.imageProduct2);

        textBrands[0] = findViewById(R.id.textBrand);
        textBrands[1] = findViewById(R.id.textBrand2);

        layoutTop = findViewById(R.id.layoutTop);
        layoutBottom = findViewById(R.id.layoutBottom);

        buttonGo = findViewById(R.id.buttonGo);

        textProgress = findViewById(R.id.textProgress);

        progressBar = findViewById(R.id.progressBar);

        getProduct();
    }

    private void initializeGame()
    {
        // Strict less-than, so a tie such as 4.99 and 4.99 makes choice 2 correct.
        if (productPrices[0] < productPrices[1]) {
            correctChoice = 1;
        }
        else
            correctChoice = 2;
    }


    /**
     * Clearing selectedChoice makes setAnswer ignore the button until the player picks again.
     */
    private void resetGame()
    {
        selectedChoice = 0;

        layoutTop.setBackground(getResources().getDrawable(R.drawable.button_game));
        layoutBottom.setBackground(getResources().getDrawable(R.drawable.button_game));
    }

    public void setProduct(View view)
    {
        Valririx.Sound.playSound(LeastExpensiveActivity.this, R.raw.select);


        // The tapped view's tag must be a String holding an integer, or this throws; "1" selects
        // the top product and any other number selects the bottom one.
        int selected = Integer.parseInt((String) view.getTag());

        if (selected == 1) {
            selectedChoice = 1;
            layoutTop.setBackground(getResources().getDrawable(R.drawable.button_game_pressed));
            layoutBottom.setBackground(getResources().getDrawable(R.drawable.button_game));
        }
        else {
            selectedChoice = 2;
            layoutTop.setBackground(getResources().getDrawable(R.drawable.button_game));
            layoutBottom.setBackground(getResources().getDrawable(R.drawable.button_game_pressed));
        }
    }

    public void setAnswer(View view) {
        // No product picked yet, so the press does nothing.
        if (selectedChoice == 0)
            return;

        if (selectedChoice == correctChoice) {
            Valririx.Sound.playSound(LeastExpensiveActivity.this, R.raw.correct);
            totalCorrect++;

            if (totalCorrect == 3) {
                // The method keeps running after this, so the progress update and the next request
                // still happen.
                Valririx.Globals.gotoIntermission(LeastExpensiveActivity.this);
            }
        }
        else {
            Valririx.Sound.playSound(LeastExpensiveActivity.this, R.raw.wrong);
            // Keeping the old streak lets updateProgress start the bar where it was, e.g. a miss
            // at 2 animates from 66 down to 0.
            tempCorrect = totalCorrect;
            totalCorrect = 0;
        }

        updateProgress();
        resetGame();
        getProduct();
    }

    /**
     * Percentages are streak / 3 * 100, truncated by the int cast: 1 is 33, 2 is 66, 3 is 100. A
     * right answer animates from the previous step to the new one, e.g. 33 to 66; a miss animates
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
     * Asks for two random products; the request is asynchronous, so this returns before any view
     * changes.
     */
    public void getProduct()
    {
        try {
            JSONObject object = new JSONObject();

            object.put("action", "getRandomProducts");
            object.put("count", 2);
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

                        // Runs only after the loop has stored both prices, since it compares them.
                        initializeGame();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // The app's one queue carries every request.
            RequestQueue queue = Valririx.Request.getQueue(LeastExpensiveActivity.this);
            queue.add(stringRequest);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
