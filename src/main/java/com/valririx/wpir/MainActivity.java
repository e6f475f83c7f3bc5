/*
 * Runs the home screen: it animates from a start layout into the main layout, sends three buttons
 * to other screens, and on every resume makes sure a player record exists on the server. The
 * player id lives in this activity's private preferences. When it is absent, a random UUID is sent
 * in a createPlayer request; once the server answers, the id is saved and a getPlayer request
 * follows. The getPlayer response sets the shared coin count and the on-screen coin text. Both
 * requests complete asynchronously.
 */
package com.valririx.wpir;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.transition.TransitionManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.valririx.wpir.helpers.Valririx;

import java.util.UUID;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    SharedPreferences sharedPref;

    ConstraintLayout root;
    TextView textCoins;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getPreferences returns preferences scoped to this activity, so the uid key is stored
        // there and not in the app's default preferences.
        sharedPref = getPreferences(Context.MODE_PRIVATE);
        setContentView(R.layout.activity_main_start);

        root = (ConstraintLayout)findViewById(R.id.root);
        textCoins = (TextView) findViewById(R.id.textCoins);

        // After a one-second delay on the main looper, the constraints from activity_main are
        // applied to root, moving the views from the start layout to their final places.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateConstraints(R.layout.activity_main);
            }
        }, 1000L);
    }

    /**
     * An empty string is the default when no uid has been saved, so an empty value means no
     * createPlayer has succeeded on this device yet.
     */
    private void createUserIfNotExists() {
        String uid = sharedPref.getString("uid", "");

        if (uid.equals("")) {
            Log.d("MainActivity", "New player.");
            uid = UUID.randomUUID().toString();
            createPlayer(uid);
            Log.d("MainActivity", "uid: " + uid);
        } else {
            // Get the player's data.
            Log.d("MainActivity", "Player exists.");
            getPlayer(uid);
        }

        // Globals.uid is set before either network call returns, so for a new player it holds an
        // id the server may not know yet.
        Valririx.Globals.uid = uid;
    }

    public void playClick(View view) {
        Log.d("MainActivity", "playClick");
        Valririx.Sound.playSound(this, R.raw.click);
        startActivity(new Intent(this, ProductActivity.class));
    }

    public void gamesClick(View view) {
        Valririx.Sound.playSound(this, R.raw.click);
        startActivity(new Intent(this, GamesActivity.class));
    }

    public void profileClick(View view) {
        Valririx.Sound.playSound(this, R.raw.click);
        startActivity(new Intent(this, ProfileActivity.class));
    }

    private void updateConstraints(int resource) {
        ConstraintSet newConstraintSet = new ConstraintSet();
        newConstraintSet.clone(this, resource);
        newConstraintSet.applyTo(root);
        TransitionManager.beginDelayedTransition(root);
    }

    private void createPlayer(final String uid) {
        // If building the JSON or queueing the request throws, the exception is only printed and
        // nothing is sent. The next onResume then tries again with a freshly generated uid.
        try {

            JSONObject object = new JSONObject();
            object.put("action", "createPlayer");
            object.put("uid", uid);
            object.put("name", "User");
            object.put("system", "android");

            Log.d("MainActivity", "JSON Object: " + object.toString());

            StringRequest postRequest = Valririx.Request.makeRequest(object, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d("MainActivity", "Created player.");
                    // The uid is stored only once the player exists, so a failed create is made
                    // again on the next resume. A later launch reuses it and goes straight to
                    // getPlayer.
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString("uid", uid);
                    editor.commit();
                    getPlayer(uid);
                }
            });

            Valririx.Request.getQueue(this).add(postRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getPlayer(final String uid) {
        try {

            JSONObject object = new JSONObject();
            object.put("action", "getPlayer");
            object.put("uid", uid);

            Log.d("MainActivity", "getPlayer Object: " + object.toString());

            StringRequest postRequest = Valririx.Request.makeRequest(object, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d("MainActivity", "Got player.");
                    try {
                        // The response must be a JSON object with an integer coins field; for
                        // example, {"coins":150} sets coins to 150 and shows "150". If parsing
                        // fails, the exception is printed and both Globals.coins and the text keep
                        // their previous values.
                        JSONObject jObject = new JSONObject(response);
                        Valririx.Globals.coins = jObject.getInt("coins");
                        textCoins.setText("" + Valririx.Globals.coins);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            Valririx.Request.getQueue(this).add(postRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        createUserIfNotExists();
    }
}
