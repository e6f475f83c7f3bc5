/*
 * Lists the available minigames and launches the one the player taps. A fixed array of GameInfo
 * entries is handed to a GamesAdapter that fills the ListView. The click handler indexes the same
 * array by the tapped row to find the activity class to start. Before starting it, the handler
 * writes the row index and a state value into the shared Valririx.Globals fields and plays a click
 * sound.
 */
package com.valririx.wpir;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.valririx.wpir.adapters.GamesAdapter;
import com.valririx.wpir.games.EvenOddActivity;
import com.valririx.wpir.games.ExactPriceActivity;
import com.valririx.wpir.games.FirstDigitActivity;
import com.valririx.wpir.games.HigherLowerActivity;
import com.valririx.wpir.games.LastDigitActivity;
import com.valririx.wpir.games.LeastExpensive2Activity;
import com.valririx.wpir.games.LeastExpensiveActivity;
import com.valririx.wpir.games.MostExpensive2Activity;
import com.valririx.wpir.games.MostExpensiveActivity;
import com.valririx.wpir.games.MultipleChoiceActivity;
import com.valririx.wpir.games.NthDigitActivity;
import com.valririx.wpir.games.PlusMinusActivity;
import com.valririx.wpir.games.TrueFalseActivity;
import com.valririx.wpir.helpers.GameInfo;
import com.valririx.wpir.helpers.Valririx;

public class GamesActivity extends AppCompatActivity {

    /**
     * Each entry pairs a title, a description, a drawable and an activity class. The click handler
     * assumes that list row n is gameInfos[n], so reordering the entries changes which game starts
     * and which index is stored as the category. For example, tapping the fourth row stores 3 and
     * starts HigherLowerActivity.
     */
    GameInfo[] gameInfos = new GameInfo[]{
            new GameInfo("Even Odd", "Guess whether the price is an even or odd number.", R.drawable.minigame_evenodd, EvenOddActivity.class),
            new GameInfo("Exact Price", "Which of the choices is the exact price of the product?", R.drawable.minigame_exactprice, ExactPriceActivity.class),
            new GameInfo("First Digit", "What number is the first digit?", R.drawable.minigame_firstnumber, FirstDigitActivity.class),
            new GameInfo("Higher or Lower", "Is the product price higher or lower than the one listed?", R.drawable.minigame_higherorlower, HigherLowerActivity.class),
            new GameInfo("Last Digit", "What number is the last digit?", R.drawable.minigame_lastnumber, LastDigitActivity.class),
            new GameInfo("Least Expensive", "Which product is the least expensive?", R.drawable.minigame_leastexpensive, LeastExpensiveActivity.class),
            new GameInfo("Least Expensive 2", "Which product is the least expensive? (More choices)", R.drawable.minigame_leastexpensive2, LeastExpensive2Activity.class),
            new GameInfo("Most Expensive", "Which product is the most expensive?", R.drawable.minigame_mostexpensive, MostExpensiveActivity.class),
            new GameInfo("Most Expensive 2", "Which product is the most expensive? (More choices)", R.drawable.minigame_mostexpensive2, MostExpensive2Activity.class),
            new GameInfo("Multiple Choice", "Which multiple choice is the correct price?", R.drawable.minigame_multiplechoice, MultipleChoiceActivity.class),
            new GameInfo("Nth Digit", "What number is the random digit?", R.drawable.minigame_pickanumber, NthDigitActivity.class),
            new GameInfo("Plus or Minus", "A (+ or -) B = C", R.drawable.minigame_plusorminus, PlusMinusActivity.class),
            new GameInfo("True or False", "Is the price listed true or false?", R.drawable.minigame_trueorfalse, TrueFalseActivity.class),
    };
    ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_games);

        listView = (ListView) findViewById(R.id.listView);
        GamesAdapter adapter = new GamesAdapter(this, gameInfos);
        listView.setAdapter(adapter);

        // Inside the anonymous listener, this refers to the listener, so the activity is captured
        // in a final local for the sound call and the Intent.
        final Context context = this;
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Both globals are assigned before startActivity, and the same value 2 is written
                // whichever game is picked.
                Valririx.Globals.state = 2;
                Valririx.Globals.category = position;
                Valririx.Sound.playSound(context, R.raw.click);
                // The position comes straight from the clicked row and indexes gameInfos without a
                // bounds check, so the list must show exactly these entries.
                Intent intent = new Intent(context, gameInfos[position].activityClass);
                startActivity(intent);
            }
        });
    }
}
