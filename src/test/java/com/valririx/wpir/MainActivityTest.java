/*
 * Drives MainActivity against the local GameServer. A launch with no saved uid sends createPlayer
 * and then getPlayer, and later launches send only getPlayer. A registration that failed while the
 * server was unreachable is made again on resume, and the menu buttons start the round, the games
 * list and the profile. actions() gives the order of the requests the server recorded.
 */
package com.valririx.wpir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.valririx.wpir.helpers.Valririx;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

public class MainActivityTest extends AppTest {

    @Test
    public void firstLaunchRegistersThePlayerAndLaterLaunchesOnlyFetchIt() throws Exception {
        // Volley's default queue starts four network dispatchers, so the final check of at most
        // four new threads fails if each launch builds its own queue.
        long threads = networkThreads();
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView coins = first.findViewById(R.id.textCoins);
        // Both requests and the coins text are awaited, since the coins only show once the
        // getPlayer reply arrives.
        waitFor(() -> actions().size() == 2 && coins.getText().length() > 0);
        String uid = first.getPreferences(Context.MODE_PRIVATE).getString("uid", "");
        assertEquals(Arrays.asList("createPlayer", "getPlayer"), actions());
        assertEquals(uid, server.requests.get(0).getString("uid"));
        assertEquals(uid, Valririx.Globals.uid);
        assertEquals("" + server.players.get(uid), coins.getText().toString());

        // After a second the menu's arrangement replaces the start one.
        assertEquals(View.INVISIBLE, first.findViewById(R.id.buttonPlay).getVisibility());
        // Advances the looper's clock by one second, so the delayed switch of arrangement runs
        // without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, first.findViewById(R.id.buttonPlay).getVisibility());

        // Setting the server's balance to 75 shows that the second launch takes its coins from a
        // fresh getPlayer reply.
        server.players.put(uid, 75);
        server.requests.clear();
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView coins2 = second.findViewById(R.id.textCoins);
        waitFor(() -> coins2.getText().toString().equals("75"));
        assertEquals(Arrays.asList("getPlayer"), actions());
        assertEquals(uid, Valririx.Globals.uid);
        assertTrue(networkThreads() - threads <= 4);
    }

    @Test
    public void aRegistrationThatFailedIsMadeAgainOnTheNextResume() throws Exception {
        // With the proxy on a closed port createPlayer fails, and a log under the JSON tag marks
        // that the failure was handled; no uid is saved.
        reachable(false);
        ActivityController<MainActivity> start = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> !ShadowLog.getLogsForTag("JSON").isEmpty());
        SharedPreferences preferences = start.get().getPreferences(Context.MODE_PRIVATE);
        assertEquals("", preferences.getString("uid", ""));

        reachable(true);
        // Resuming runs registration again because no uid was stored; a new player's balance of 0
        // appearing shows that it succeeded.
        start.pause().resume();
        waitFor(() -> text(start.get(), R.id.textCoins).equals("0"));
        assertEquals(Arrays.asList("createPlayer", "getPlayer"), actions());
        assertEquals(Valririx.Globals.uid, preferences.getString("uid", ""));
        assertTrue(server.players.containsKey(Valririx.Globals.uid));
    }

    @Test
    public void menuOpensTheRoundTheGamesAndTheProfile() throws Exception {
        MainActivity main = startApp(42);
        main.findViewById(R.id.buttonPlay).performClick();
        assertEquals(ProductActivity.class.getName(), started().getComponent().getClassName());
        main.findViewById(R.id.buttonGames).performClick();
        assertEquals(GamesActivity.class.getName(), started().getComponent().getClassName());

        main.findViewById(R.id.buttonProfile).performClick();
        ProfileActivity profile = launched(ProfileActivity.class);
        assertEquals("42", text(profile, R.id.textCoins));
        assertEquals(main.getPreferences(Context.MODE_PRIVATE).getString("uid", ""), text(profile, R.id.textUid));
    }
}
