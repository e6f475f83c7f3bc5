package com.valririx.wpir;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.valririx.wpir.helpers.Valririx;

/**
 * Shows what the app knows of the player: the coins and the uid.
 */
public class ProfileActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        ((TextView) findViewById(R.id.textCoins)).setText("" + Valririx.Globals.coins);
        ((TextView) findViewById(R.id.textUid)).setText(Valririx.Globals.uid);
    }
}
