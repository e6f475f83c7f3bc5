/*
 * Robolectric tests of the treasure intermission that follows a round, and of
 * IntermissionActivity. The first test goes from the play button into a round and sends the round
 * to the treasure screen. There it picks one chest, continues back to ProductActivity, and repeats
 * until a pick pays. It then checks that the credit reached both the app and the server exactly
 * once. The second test starts IntermissionActivity from an explicit intent and checks its layout
 * background.
 */
package com.valririx.wpir.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valririx.wpir.AppTest;
import com.valririx.wpir.ProductActivity;
import com.valririx.wpir.R;
import com.valririx.wpir.helpers.Valririx;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class TreasureActivityTest extends AppTest {

    @Test
    public void onePickOpensItsChestAndCreditsItThenContinueReturnsToTheRound() throws Exception {
        startApp(0).findViewById(R.id.buttonPlay).performClick();
        ProductActivity round = launched(ProductActivity.class);
        int coins = 0;
        // An empty chest pays nothing, so the visit is repeated; the loop ends only once a pick
        // shows gold or jewels.
        while (coins == 0) {
            // Where the fifth answer of a round leads.
            Valririx.Globals.gotoIntermission(round);
            TreasureActivity treasure = launched(TreasureActivity.class);
            assertNotNull(treasure.interstitialAd);
            ImageView pick = treasure.findViewById(R.id.imageChest5), other = treasure.findViewById(R.id.imageChest1);
            pick.performClick();
            // This second click must leave its chest closed, which shows that only the first pick
            // of a visit opens anything.
            other.performClick();
            assertEquals(R.drawable.chest, resource(other.getDrawable()));
            int shown = resource(pick.getDrawable());
            coins = shown == R.drawable.chest_gold ? 50 : shown == R.drawable.chest_jewels ? 100 : 0;
            assertTrue(coins > 0 || shown == R.drawable.chest_empty);

            // Two seconds of main-looper time let posted and delayed main-thread tasks run before
            // confirm().
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            confirm();
            assertEquals(ProductActivity.class.getName(), started().getComponent().getClassName());
        }
        int credit = coins;
        // The credit reaches the globals asynchronously, so the test waits for it. The count is
        // copied into credit because a lambda may only capture effectively final locals.
        waitFor(() -> Valririx.Globals.coins == credit);
        assertEquals(credit, (int) server.players.get(Valririx.Globals.uid));
        // One addCoins across every visit shows that empty picks sent no credit request.
        assertEquals(1, Collections.frequency(actions(), "addCoins"));
    }

    @Test
    public void intermissionOpensFromAnIntentWithItsSlotLayout() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IntermissionActivity.class);
        // This resolves only if the manifest declares IntermissionActivity.
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
        IntermissionActivity intermission = Robolectric.buildActivity(IntermissionActivity.class, intent).setup().get();
        ViewGroup content = intermission.findViewById(android.R.id.content);
        assertEquals(R.drawable.bg_purple, resource(content.getChildAt(0).getBackground()));
    }
}
