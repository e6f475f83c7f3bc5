/*
 * Plays price-guessing rounds of ProductActivity on a one-product catalogue priced at $40 and
 * checks the requests that reach the server. The seekbar's progress maps linearly onto the shown
 * range from low to high. Each setAnswer request carries that range and the guess, from which
 * score() recomputes the expected percentage. Further tests cover powerups opened from the price
 * icons (bought with coins or freed by a video), reloading the product, the fifth Next opening the
 * treasure, and the link icon's confirm dialog.
 */
package com.valririx.wpir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import com.valririx.wpir.games.TreasureActivity;
import com.valririx.wpir.helpers.Valririx;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ProductActivityTest extends AppTest {
    static final float ACTUAL = 40;

    /** Opens a round from the menu for a player with these coins; the stand-in's only product costs $40. */
    private static ProductActivity play(int coins) throws Exception {
        // Loads the catalogue before launching, so every getProduct reply is Product 1 at ACTUAL.
        catalogue(ACTUAL);
        startApp(coins).findViewById(R.id.buttonPlay).performClick();
        ProductActivity round = launched(ProductActivity.class);
        waitFor(() -> text(round, R.id.textName).equals("Product 1"));
        return round;
    }

    private static float price(Activity activity, int id) {
        return Float.parseFloat(text(activity, id).substring(1));
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** The last answer the round sent. */
    private static JSONObject answer() throws InterruptedException {
        waitFor(() -> actions().contains("setAnswer"));
        // actions() keeps the order of server.requests, so the last setAnswer index picks the
        // matching request body.
        return server.requests.get(actions().lastIndexOf("setAnswer"));
    }

    /** The score a guess earns: 100% at the actual price, 0% at the far end of the range. */
    private static int score(JSONObject answer) throws Exception {
        float low = (float) answer.getDouble("low_price"), high = (float) answer.getDouble("high_price");
        // max is the distance from the actual price to the farther end of the range, where the
        // score is 0; for a range of 0 to 80, max is 40 and a guess of 50 scores (1 - 10/40) * 100
        // = 75, with the int cast truncating any fraction.
        float max = Math.max(Math.abs(ACTUAL - low), Math.abs(ACTUAL - high));
        return (int) ((1 - Math.abs(ACTUAL - (float) answer.getDouble("answer_price")) / max) * 100);
    }

    private static Dialog openPowerup(Activity round, int icon) {
        click(round, icon);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void roundScoresTheGuessCreditsTheCoinsAndTheFifthNextOpensTheTreasure() throws Exception {
        long threads = networkThreads();
        ProductActivity round = play(0);
        float low = price(round, R.id.textLowPrice), high = price(round, R.id.textHighPrice);
        // Progress that puts the guess nearest the actual price; a range of 10 to 90 gives (40 -
        // 10) / 80 * 100 = 37.5, which rounds to 38.
        int progress = Math.round((ACTUAL - low) / (high - low) * 100);
        ((SeekBar) round.findViewById(R.id.seekBar)).setProgress(progress);
        String shown = text(round, R.id.textPrice);

        click(round, R.id.button);
        JSONObject answer = answer();
        low = (float) answer.getDouble("low_price");
        high = (float) answer.getDouble("high_price");
        float guess = (float) answer.getDouble("answer_price");
        // The guess is low plus the progress fraction of the range, compared with a delta of 0, so
        // the test expects exactly the same float steps.
        assertEquals(low + (progress / 100.0f) * (high - low), guess, 0);
        assertEquals(Valririx.Utility.priceFormat(guess), shown);
        assertEquals("Actual Price: \n$40.00\n\n Price Diff: \n" + Valririx.Utility.priceFormat(Math.abs(ACTUAL - guess))
                + "\n\n Score: \n" + score(answer) + "%", text(round, R.id.textScore));
        // A guess this close earns 30 coins, and the toast, the global count and the server's
        // stored balance must all agree on it.
        assertEquals("You won 30 coins.", ShadowToast.getTextOfLatestToast());
        waitFor(() -> Valririx.Globals.coins == 30);
        assertEquals(30, (int) server.players.get(Valririx.Globals.uid));

        // Four more rounds follow: Next shows Loading, a Go pressed before the product arrives
        // leaves the button reading Go, and no activity starts before the fifth Next.
        for (int i = 1; i < 5; i++) {
            click(round, R.id.button);
            assertEquals("Loading", text(round, R.id.textName));
            // Go waits for the product.
            click(round, R.id.button);
            assertEquals("Go", text(round, R.id.button));
            waitFor(() -> text(round, R.id.textName).equals("Product 1"));
            assertNull(started());
            click(round, R.id.button);
        }
        click(round, R.id.button);
        assertEquals(TreasureActivity.class.getName(), started().getComponent().getClassName());
        // The treasure's Continue opens a new round, so this one ends.
        assertTrue(round.isFinishing());
        assertTrue(networkThreads() - threads <= 4);
    }

    @Test
    public void buyingWithTooFewCoinsChangesNothingAndAVideoPowerupIsFreeOncePerProduct() throws Exception {
        // With 20 coins, Buy on the second icon's powerup leaves the dialog open and the help
        // hidden.
        ProductActivity round = play(20);
        Dialog dialog = openPowerup(round, R.id.priceIcon2);
        dialog.findViewById(R.id.buttonBuy).performClick();
        assertTrue(dialog.isShowing());
        assertEquals(View.INVISIBLE, round.findViewById(R.id.linearLayoutHelp).getVisibility());

        // The video grants the powerup without coins; tapping the same icon again only plays the
        // lose sound and opens no new dialog.
        dialog.findViewById(R.id.buttonVideo).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(View.VISIBLE, round.findViewById(R.id.linearLayoutHelp).getVisibility());
        click(round, R.id.priceIcon2);
        assertTrue(lastSoundWas(R.raw.lose));
        assertSame(dialog, ShadowDialog.getLatestDialog());

        // Icon 1 loads a product afresh, and its powerups with it.
        click(round, R.id.priceIcon1);
        waitFor(() -> text(round, R.id.textName).equals("Product 1"));
        assertNotSame(dialog, openPowerup(round, R.id.priceIcon2));
        // One getPlayer from the launch and one getProduct per load are sent, and no purchase
        // request, so the balance stays at 20.
        assertEquals(Arrays.asList("getPlayer", "getProduct", "getProduct"), actions());
        assertEquals(20, (int) server.players.get(Valririx.Globals.uid));
    }

    @Test
    public void theRangeHoldsThePriceAndAFarGuessWinsNothingAndLocksThePowerups() throws Exception {
        ProductActivity round = play(10);
        boolean fromZero = false, twiceThePrice = false;
        // Thirty reloads give chances to see both range shapes, one clamped to start at 0 and one
        // 80 wide; the delta of 0.011 absorbs the cent rounding of the two shown prices.
        for (int i = 0; i < 30; i++) {
            float low = price(round, R.id.textLowPrice), high = price(round, R.id.textHighPrice);
            assertTrue(low <= ACTUAL && ACTUAL <= high);
            // The range is twice the price wide, or starts at 0 where that would go below 0.
            if (low == 0)
                fromZero = true;
            else {
                assertEquals(2 * ACTUAL, high - low, 0.011);
                twiceThePrice = true;
            }
            click(round, R.id.priceIcon1);
            waitFor(() -> text(round, R.id.textName).equals("Product 1"));
        }
        assertTrue(fromZero && twiceThePrice);

        float low = price(round, R.id.textLowPrice), high = price(round, R.id.textHighPrice);
        ((SeekBar) round.findViewById(R.id.seekBar)).setProgress(ACTUAL - low > high - ACTUAL ? 0 : 100);
        click(round, R.id.button);
        assertTrue(text(round, R.id.textScore).endsWith("Score: \n0%"));
        assertTrue(lastSoundWas(R.raw.lose));
        assertEquals(0, ShadowToast.shownToastCount());
        // Waits for the getPlayer sent after setAnswer, so the unchanged balance of 10 is read
        // after the server has handled the answer.
        waitFor(() -> actions().lastIndexOf("getPlayer") > actions().indexOf("setAnswer"));
        assertEquals(10, (int) server.players.get(Valririx.Globals.uid));

        // After Go, the reload and the powerups only play "lose".
        for (int icon : new int[] {R.id.priceIcon1, R.id.priceIcon2, R.id.priceIcon3, R.id.priceIcon4}) {
            sounds.clear();
            click(round, icon);
            assertTrue(sounds.size() == 1 && lastSoundWas(R.raw.lose));
        }
        assertNull(ShadowDialog.getLatestDialog());
        // The first load plus the 30 reloads in the loop; the reload icon tapped after Go adds
        // none.
        assertEquals(31, Collections.frequency(actions(), "getProduct"));
    }

    @Test
    public void boughtPowerupsShowTheHalfTheHintAndTheScoreAndAreCharged() throws Exception {
        // Progress 60 fixes the guess before any hint is bought, so the hint and score shown later
        // refer to this guess.
        ProductActivity round = play(100);
        ((SeekBar) round.findViewById(R.id.seekBar)).setProgress(60);
        openPowerup(round, R.id.priceIcon2).findViewById(R.id.buttonBuy).performClick();
        assertEquals(View.VISIBLE, round.findViewById(R.id.linearLayoutHelp).getVisibility());
        // The background resources of the two halves, read now and checked after the answer shows
        // which half held the price.
        int left = resource(round.findViewById(R.id.linearLayoutLeft).getBackground());
        int right = resource(round.findViewById(R.id.linearLayoutRight).getBackground());
        openPowerup(round, R.id.priceIcon3).findViewById(R.id.buttonBuy).performClick();
        String hint = text(round, R.id.textScore);
        openPowerup(round, R.id.priceIcon4).findViewById(R.id.buttonBuy).performClick();
        String score = text(round, R.id.textScore);
        // Three purchases take 100 coins down to 5, both in the app and on the server.
        waitFor(() -> Valririx.Globals.coins == 5);
        assertEquals(5, (int) server.players.get(Valririx.Globals.uid));

        click(round, R.id.button);
        JSONObject answer = answer();
        float low = (float) answer.getDouble("low_price"), high = (float) answer.getDouble("high_price");
        boolean inLeft = ACTUAL < low + (high - low) / 2;
        assertEquals(Arrays.asList(inLeft ? R.drawable.progress_green : R.drawable.progress_red,
                inLeft ? R.drawable.progress_red : R.drawable.progress_green), Arrays.asList(left, right));
        // The hint points left (<<<<) when the actual price is below the guess, and right
        // otherwise.
        assertEquals(ACTUAL < answer.getDouble("answer_price") ? "<<<<" : ">>>>", hint);
        assertEquals(score(answer) + "%", score);
        // The hints' time running out leaves the answer's score in view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.VISIBLE, round.findViewById(R.id.textScore).getVisibility());
    }

    @Test
    public void theLinkIconOpensTheProductPageOnceOneHasLoaded() throws Exception {
        MainActivity main = startApp(0);
        // The first round opens while the server is unreachable, so no product loads and
        // confirming the link starts nothing.
        reachable(false);
        main.findViewById(R.id.buttonPlay).performClick();
        click(launched(ProductActivity.class), R.id.priceIcon5);
        confirm();
        assertNull(started());

        reachable(true);
        // play() loads the catalogue again and starts a new app, whose product carries the page
        // link from the catalogue's fifth column.
        ProductActivity round = play(0);
        click(round, R.id.priceIcon5);
        confirm();
        Intent page = started();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://www.example.com/products/1", page.getDataString());
    }
}
