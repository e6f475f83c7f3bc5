/*
 * Checks that the games list opened from the main menu shows thirteen rows, each with a name, a
 * description and alternating backgrounds. Tapping a row records the choice in the shared globals
 * and starts that row's game. The player is started against the local GameServer first, through
 * AppTest's setup.
 */
package com.valririx.wpir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valririx.wpir.games.PlusMinusActivity;
import com.valririx.wpir.helpers.Valririx;

import org.junit.Test;

public class GamesActivityTest extends AppTest {
    /**
     * Expected row titles in list order; each name's index is the position the click uses, so Plus
     * or Minus is row 11.
     */
    static final String[] NAMES = {"Even Odd", "Exact Price", "First Digit", "Higher or Lower", "Last Digit",
            "Least Expensive", "Least Expensive 2", "Most Expensive", "Most Expensive 2", "Multiple Choice",
            "Nth Digit", "Plus or Minus", "True or False"};

    @Test
    public void listShowsTheThirteenGamesAndARowOpensItsGame() throws Exception {
        startApp(0).findViewById(R.id.buttonGames).performClick();
        ListView list = launched(GamesActivity.class).findViewById(R.id.listView);
        assertEquals(NAMES.length, list.getAdapter().getCount());
        for (int i = 0; i < NAMES.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(NAMES[i], ((TextView) row.findViewById(R.id.textName)).getText().toString());
            assertFalse(((TextView) row.findViewById(R.id.textDescription)).getText().toString().isEmpty());
            // Even positions use listview_game_row and odd ones listview_game_row2, so rows 0 and
            // 2 match and row 1 differs.
            assertEquals(i % 2 == 0 ? R.drawable.listview_game_row : R.drawable.listview_game_row2,
                    resource(row.findViewById(R.id.root).getBackground()));
        }

        list.performItemClick(null, 11, 11);
        assertEquals(2, Valririx.Globals.state);
        assertEquals(11, Valririx.Globals.category);
        assertEquals(PlusMinusActivity.class.getName(), started().getComponent().getClassName());
    }
}
