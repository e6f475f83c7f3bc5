/*
 * Groups static helpers shared by every screen. Globals keeps process-wide player state and
 * navigation: the coin methods post a request and overwrite coins only when the server answers,
 * and goBack picks its target from state and category. Request builds form POSTs to one endpoint
 * and hands out one shared queue, which the coin methods and screens both use. Animation moves a
 * progress bar between two values, Image loads product pictures, and Sound plays one-shot effects
 * and one looping music track.
 */
package com.valririx.wpir.helpers;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.valririx.wpir.ProductActivity;
import com.valririx.wpir.R;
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
import com.valririx.wpir.games.TreasureActivity;
import com.valririx.wpir.games.TrueFalseActivity;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

public class Valririx
{
    public static class Globals
    {
        /**
         * category must be 0 to 12, a valid index into minigameActivities, or goBack throws; coins
         * holds the server's last reported value.
         */
        public static int coins, category, state;
        /**
         * Starts empty and is sent as is in every coin request.
         */
        public static String uid = "";

        /**
         * Position is the category number: category 0 opens EvenOddActivity and 12 opens
         * TrueFalseActivity.
         */
        public static Class[] minigameActivities = new Class[]
                {
                        EvenOddActivity.class,
                        ExactPriceActivity.class,
                        FirstDigitActivity.class,
                        HigherLowerActivity.class,
                        LastDigitActivity.class,
                        LeastExpensiveActivity.class,
                        LeastExpensive2Activity.class,
                        MostExpensiveActivity.class,
                        MostExpensive2Activity.class,
                        MultipleChoiceActivity.class,
                        NthDigitActivity.class,
                        PlusMinusActivity.class,
                        TrueFalseActivity.class
                };

        /**
         * The reply arrives later on the listener, so reading coins right after this call still
         * gives the old value; a bad reply only prints a trace, and network errors are just logged
         * by makeRequest.
         */
        public static void updateCoins(Context c)
        {
            try
            {
                JSONObject jsonObjectSend = new JSONObject();
                jsonObjectSend.put("action", "getPlayer");
                jsonObjectSend.put("uid", uid);

                Log.d("Valririx.updateCoins", "JSON Object: " + jsonObjectSend.toString());

                StringRequest stringRequest = Request.makeRequest(jsonObjectSend, new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        try
                        {
                            JSONObject jsonObject = new JSONObject(response);
                            coins = jsonObject.getInt("coins");
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }
                });

                RequestQueue requestQueue = Request.getQueue(c);
                requestQueue.add(stringRequest);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        /**
         * The local count is not incremented here; it is replaced by the total the server returns,
         * so it only changes once that reply is parsed.
         */
        public static void addCoins(Context c, int amount)
        {
            try
            {
                JSONObject jsonObjectSend = new JSONObject();
                jsonObjectSend.put("action", "addCoins");
                jsonObjectSend.put("uid", uid);
                jsonObjectSend.put("amount", amount);

                Log.d("Valririx.Globals.addCoins", "JSON Object: " + jsonObjectSend.toString());

                StringRequest stringRequest = Request.makeRequest(jsonObjectSend, new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        try
                        {
                            JSONObject jsonObject = new JSONObject(response);
                            coins = jsonObject.getInt("coins");
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }
                });

                RequestQueue requestQueue = Request.getQueue(c);
                requestQueue.add(stringRequest);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        public static void gotoIntermission(Context c)
        {
            Intent intTreasure = new Intent(c, TreasureActivity.class);
            // Requires an Activity context, since the cast below would fail for any other Context.
            c.startActivity(intTreasure);
            // The treasure's Continue starts the round or minigame anew, so this one ends.
            ((Activity) c).finish();
        }

        public static void goBack(Context c)
        {
            // State 1: Product
            // Any other state: Minigame

            Intent intentGoBack;

            // NEW_TASK lets this start from a non-Activity context; the caller is not finished
            // here.
            if (state == 1)
            {
                intentGoBack = new Intent(c, ProductActivity.class);
                intentGoBack.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                c.startActivity(intentGoBack);
            }
            else
            {
                intentGoBack = new Intent(c, minigameActivities[category]);
                intentGoBack.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                c.startActivity(intentGoBack);
            }
        }

        public static void setRandomBackground(Context c, View v)
        {
            int[] backgrounds = new int[]{
                    R.drawable.bg_blue,
                    R.drawable.bg_gold,
                    R.drawable.bg_green,
                    R.drawable.bg_orange,
                    R.drawable.bg_purple,
                    R.drawable.bg_red
            };

            // Math.random is below 1, so index stays in 0 to 5.
            int index = (int) (Math.random() * backgrounds.length);
            v.setBackground(c.getDrawable(backgrounds[index]));
        }
    }

    public static class Animation
    {
        /**
         * Animates over 2.5 seconds, setting progress on each frame; a second call while one runs
         * starts another animator, and both write to the bar.
         */
        public static void doAnimation(final ProgressBar progressBar, int previous, int current)
        {
            ValueAnimator anim = ValueAnimator.ofInt(previous, current);
            anim.setDuration(2500);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
            {
                public void onAnimationUpdate(ValueAnimator animation)
                {
                    // ofInt produces Integer values, so the unboxing cast holds.
                    int animatedValue = (int) animation.getAnimatedValue();
                    Log.d("Value", "" + animatedValue);
                    progressBar.setProgress(animatedValue);
                }
            });
            anim.start();
        }

        /**
         * Same as the two-value version, but also writes the current value with a percent sign
         * into textScore.
         */
        public static void doAnimation(final ProgressBar progressBar, final TextView textScore, int previous, int current)
        {
            ValueAnimator anim = ValueAnimator.ofInt(previous, current);
            anim.setDuration(2500);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
            {
                public void onAnimationUpdate(ValueAnimator animation)
                {
                    int animatedValue = (int) animation.getAnimatedValue();
                    Log.d("Value", "" + animatedValue);
                    progressBar.setProgress(animatedValue);
                    textScore.setText(animatedValue + "%");
                }
            });
            anim.start();
        }
    }

    public static class Image
    {
        public static void loadProduct(ImageView imageView, String filename)
        {
            // The filename is appended as given, and Picasso loads into the view asynchronously.
            String fullURL = "http://api.example/images/products/" + filename;
            Picasso.get().load(fullURL).into(imageView);
        }
    }

    public static class Request
    {
        /**
         * Created on first use and kept for the life of the process.
         */
        private static RequestQueue queue;

        // One queue, and so one set of dispatcher threads, carries every request of the app.
        public static RequestQueue getQueue(Context c)
        {
            // The application context keeps this long-lived queue from holding on to an Activity.
            if (queue == null)
                queue = Volley.newRequestQueue(c.getApplicationContext());
            return queue;
        }

        public static StringRequest makeRequest(final JSONObject jsonObject, Response.Listener<String> listener)
        {
            // Every request is a POST to the same URL; on failure only a log line is written and
            // the caller's listener never runs, so its state stays unchanged.
            StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, "http://api.example/", listener, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    Log.d("JSON", "Error.");
                }
            })
            {
                @Override
                public byte[] getBody() throws AuthFailureError
                {
                    // The whole object travels as a single form field named json, with its text
                    // not URL-encoded and its bytes in the platform default charset.
                    return ("json=" + jsonObject.toString()).getBytes();
                }

                @Override
                public String getBodyContentType()
                {
                    return "application/x-www-form-urlencoded";
                }
            };

            return stringRequest;
        }
    }

    public static class Sound
    {
        /**
         * Only the latest track is referenced: playMusic overwrites it without stopping an earlier
         * one, and stopMusic needs playMusic to have run first, else this is null.
         */
        private static MediaPlayer musicPlayer;

        public static void playSound(Context c, int sound)
        {
            // Each effect gets its own player, released on completion, so overlapping effects play
            // together.
            MediaPlayer mediaPlayer = MediaPlayer.create(c, sound);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
            {
                @Override
                public void onCompletion(MediaPlayer mp)
                {
                    mp.release();
                }
            });
            mediaPlayer.start();
        }

        public static void playMusic(Context c, int sound)
        {
            musicPlayer = MediaPlayer.create(c, sound);
            musicPlayer.setLooping(true);
            musicPlayer.start();
        }

        public static void stopMusic()
        {
            musicPlayer.stop();
        }
    }

    public static class Utility
    {
        /**
         * Example: 3.5f gives "$3.50"; format uses the default locale, so the decimal mark can
         * differ.
         */
        public static String priceFormat(float price) { return "$" + String.format("%.2f", price); }
    }
}
