package com.valririx.wpir.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valririx.wpir.AppTest;
import com.valririx.wpir.GamesActivity;
import com.valririx.wpir.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** Each minigame played from its row of the games list, its right pick decided from the products it received. */
public class MinigamesTest extends AppTest {
    static final int[] TWO = {R.id.layoutTop, R.id.layoutBottom}, THREE = {R.id.layoutTop, R.id.layoutMiddle, R.id.layoutBottom};
    static final int[] BRANDS = {R.id.textBrand, R.id.textBrand2, R.id.textBrand3};

    /** Reads the question off the game's screen, checks it against the products the game received, and gives the right pick and a wrong one. */
    interface Rule {
        View[] picks(Activity game, JSONArray products) throws Exception;
    }

    private static Activity open(int row, Class<? extends Activity> type) throws Exception {
        startApp(0).findViewById(R.id.buttonGames).performClick();
        ((ListView) launched(GamesActivity.class).findViewById(R.id.listView)).performItemClick(null, row, row);
        return launched(type);
    }

    /** The text that the game fills from each reply: the brand, or the difference where no brand shows. */
    private static TextView filled(Activity game) {
        TextView brand = game.findViewById(R.id.textBrand);
        return brand != null ? brand : game.findViewById(R.id.textNumber);
    }

    private static View[] question(Activity game, Rule rule) throws Exception {
        waitFor(() -> filled(game).length() > 0);
        return rule.picks(game, new JSONArray(server.replies.get(server.replies.size() - 1)));
    }

    private static void answer(Activity game, View pick, String progress) {
        pick.performClick();
        game.findViewById(R.id.buttonGo).performClick();
        assertEquals(progress, text(game, R.id.textProgress));
        filled(game).setText("");
    }

    /** The steps every game shares: right, nothing, wrong, then three right open the treasure, whose Continue returns. */
    private static void play(int row, Class<? extends Activity> type, Rule rule) throws Exception {
        long threads = networkThreads();
        Activity game = open(row, type);
        View[] picks = question(game, rule);
        // Picasso hands finished images over in batches, on the host's clock.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return ((ImageView) game.findViewById(R.id.imageProduct)).getDrawable() != null;
        });
        answer(game, picks[0], "1 / 3");
        picks = question(game, rule);
        game.findViewById(R.id.buttonGo).performClick();
        assertEquals("1 / 3", text(game, R.id.textProgress));
        assertEquals(2, Collections.frequency(actions(), "getRandomProducts"));
        answer(game, picks[1], "0 / 3");
        streak(game, rule);
        // The treasure's Continue opens the game anew, so this one ends.
        assertTrue(game.isFinishing());
        assertTrue(networkThreads() - threads <= 4);

        TreasureActivity treasure = launched(TreasureActivity.class);
        treasure.findViewById(R.id.imageChest1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        confirm();
        assertEquals(type.getName(), started().getComponent().getClassName());
    }

    /** Three right answers in a row. */
    private static void streak(Activity game, Rule rule) throws Exception {
        for (int streak = 1; streak <= 3; streak++)
            answer(game, question(game, rule)[0], streak + " / 3");
    }

    private static String money(double price) {
        return "$" + String.format("%.2f", price);
    }

    /** The index of the ones digit in the price's two-decimal text. */
    private static int ones(double price) {
        return String.format("%.2f", price).indexOf('.') - 1;
    }

    /** The price as the digit games show it, with the digit at this index hidden. */
    private static String hidden(double price, int index) {
        String text = money(price);
        return text.substring(0, index + 1) + "X" + text.substring(index + 2);
    }

    private static String digit(double price, int index) {
        return money(price).substring(index + 1, index + 2);
    }

    /** Checks the brand of a one-product game and gives its price. */
    private static double price(Activity game, JSONArray products) throws Exception {
        JSONObject product = products.getJSONObject(0);
        assertEquals(product.getString("brand"), text(game, R.id.textBrand));
        return product.getDouble("price");
    }

    /** The top button when the condition holds, else the bottom one, then the other. */
    private static View[] top(Activity game, boolean top) {
        View upper = game.findViewById(R.id.buttonTop), lower = game.findViewById(R.id.buttonBottom);
        return top ? new View[] {upper, lower} : new View[] {lower, upper};
    }

    /** The one of the two buttons that shows the text, then the other. */
    private static View[] showing(Activity game, String text) {
        assertNotEquals(text(game, R.id.buttonTop), text(game, R.id.buttonBottom));
        return top(game, text(game, R.id.buttonTop).equals(text));
    }

    /** The cheapest or the dearest product's frame, then another. */
    private static Rule extreme(boolean dearest, int... frames) {
        return (game, products) -> {
            int best = 0;
            for (int i = 0; i < frames.length; i++) {
                assertEquals(products.getJSONObject(i).getString("brand"), text(game, BRANDS[i]));
                double price = products.getJSONObject(i).getDouble("price"), bestPrice = products.getJSONObject(best).getDouble("price");
                if (dearest ? price > bestPrice : price < bestPrice)
                    best = i;
            }
            return new View[] {game.findViewById(frames[best]), game.findViewById(frames[(best + 1) % frames.length])};
        };
    }

    static final Rule EXACT = (game, products) -> showing(game, money(price(game, products)));
    static final Rule TRUE_FALSE = (game, products) ->
            top(game, text(game, R.id.textPrice).equals(money(price(game, products))));
    static final Rule CHOICE = (game, products) -> {
        String price = money(price(game, products));
        List<View> right = new ArrayList<>(), wrong = new ArrayList<>();
        for (int id : new int[] {R.id.button, R.id.button2, R.id.button3, R.id.button4})
            (text(game, id).equals(price) ? right : wrong).add(game.findViewById(id));
        assertEquals(1, right.size());
        return new View[] {right.get(0), wrong.get(0)};
    };

    @Test
    public void evenOddAsksTheParityOfTheHiddenOnesDigit() throws Exception {
        catalogue(8.25, 47.99);
        play(0, EvenOddActivity.class, (game, products) -> {
            double price = price(game, products);
            assertEquals(hidden(price, ones(price)), text(game, R.id.textPrice));
            return top(game, Integer.parseInt(digit(price, ones(price))) % 2 == 0);
        });
    }

    @Test
    public void exactPriceAsksWhichButtonShowsThePrice() throws Exception {
        catalogue(20.49);
        play(1, ExactPriceActivity.class, EXACT);
    }

    @Test
    public void firstDigitAsksTheHiddenFirstDigitOfAPriceUnderADollar() throws Exception {
        catalogue(0.75);
        play(2, FirstDigitActivity.class, (game, products) -> {
            double price = price(game, products);
            assertEquals("$X.75", text(game, R.id.textPrice));
            return showing(game, digit(price, 0));
        });
    }

    @Test
    public void higherLowerAsksWhetherThePriceIsAboveTheShownOne() throws Exception {
        catalogue(20.49);
        play(3, HigherLowerActivity.class, (game, products) ->
                top(game, price(game, products) > Double.parseDouble(text(game, R.id.textPrice).substring(1))));
    }

    @Test
    public void lastDigitAsksTheHiddenOnesDigitOfASingleDigitPrice() throws Exception {
        catalogue(8.25);
        play(4, LastDigitActivity.class, (game, products) -> {
            price(game, products);
            assertEquals("$X.25", text(game, R.id.textPrice));
            return showing(game, "8");
        });
    }

    @Test
    public void leastExpensiveAsksTheCheaperOfTwo() throws Exception {
        catalogue(12.5, 30, 7.25);
        play(5, LeastExpensiveActivity.class, extreme(false, TWO));
    }

    @Test
    public void leastExpensive2AsksTheCheapestOfThree() throws Exception {
        catalogue(12.5, 30, 7.25, 99.99);
        play(6, LeastExpensive2Activity.class, extreme(false, THREE));
    }

    @Test
    public void mostExpensiveAsksTheDearerOfTwo() throws Exception {
        catalogue(12.5, 30, 7.25);
        play(7, MostExpensiveActivity.class, extreme(true, TWO));
    }

    @Test
    public void mostExpensive2AsksTheDearestOfThree() throws Exception {
        catalogue(12.5, 30, 7.25, 99.99);
        play(8, MostExpensive2Activity.class, extreme(true, THREE));
    }

    @Test
    public void multipleChoiceAsksWhichOfFourButtonsShowsThePrice() throws Exception {
        catalogue(48);
        play(9, MultipleChoiceActivity.class, CHOICE);
    }

    @Test
    public void nthDigitAsksTheHiddenDigitWhereverItIs() throws Exception {
        catalogue(129.99);
        play(10, NthDigitActivity.class, (game, products) -> {
            double price = price(game, products);
            int index = text(game, R.id.textPrice).indexOf('X') - 1;
            assertEquals(hidden(price, index), text(game, R.id.textPrice));
            assertTrue(index >= 0 && index <= ones(price));
            return showing(game, digit(price, index));
        });
    }

    @Test
    public void plusMinusAsksTheSignOfTheWholeDollarDifference() throws Exception {
        catalogue(10.5, 10.2, 30.25);
        play(11, PlusMinusActivity.class, (game, products) -> {
            int difference = (int) (products.getJSONObject(1).getDouble("price") - products.getJSONObject(0).getDouble("price"));
            assertEquals("$" + Math.abs(difference), text(game, R.id.textNumber));
            return top(game, difference >= 0);
        });
    }

    @Test
    public void trueFalseAsksWhetherTheShownPriceIsTheRealOne() throws Exception {
        catalogue(20.49);
        play(12, TrueFalseActivity.class, TRUE_FALSE);
    }

    @Test
    public void tiesAndPricesUnderADollarFollowEachGamesRule() throws Exception {
        // Two products at one price: the bottom one counts, for the cheaper and for the dearer.
        catalogue(7, 7);
        for (int row : new int[] {5, 7}) {
            Activity game = open(row, row == 5 ? LeastExpensiveActivity.class : MostExpensiveActivity.class);
            question(game, extreme(false, TWO));
            answer(game, game.findViewById(R.id.layoutBottom), "1 / 3");
        }

        // Three products at one price: the bottom one counts, for the cheapest and for the dearest.
        catalogue(5, 5, 5);
        for (int row : new int[] {6, 8}) {
            Activity game = open(row, row == 6 ? LeastExpensive2Activity.class : MostExpensive2Activity.class);
            question(game, extreme(false, THREE));
            answer(game, game.findViewById(R.id.layoutBottom), "1 / 3");
        }

        // Under a dollar the shown price is the real one, which counts as lower.
        catalogue(0.5);
        Activity game = open(3, HigherLowerActivity.class);
        question(game, (shown, products) -> null);
        assertEquals("$0.50", text(game, R.id.textPrice));
        answer(game, game.findViewById(R.id.buttonBottom), "1 / 3");

        // Under a dollar no decoy shows the real price, so only the real one is right.
        streak(open(1, ExactPriceActivity.class), EXACT);
        streak(open(9, MultipleChoiceActivity.class), CHOICE);
        streak(open(12, TrueFalseActivity.class), TRUE_FALSE);
    }
}
