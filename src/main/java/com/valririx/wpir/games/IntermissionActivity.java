/*
 * Only displays the activity_slot layout; the activity holds no state and defines no handlers of
 * its own.
 */
package com.valririx.wpir.games;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.valririx.wpir.R;

public class IntermissionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_slot);
    }
}
