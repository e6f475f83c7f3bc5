package com.valririx.wpir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import gameserver.GameServer;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The tests' shared setup: the stand-in server behind the JVM's proxy settings, and the host's part of a device. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static GameServer server;
    /** The sounds played since the test began. */
    protected static final List<DataSource> sounds = new CopyOnWriteArrayList<>();

    @Before
    public void startHost() throws Exception {
        if (server == null) {
            server = new GameServer(Paths.get("stubs/server/products.tsv"));
            System.setProperty("http.proxyHost", "127.0.0.1");
        }
        reachable(true);
        server.load(Paths.get("stubs/server/products.tsv"));
        server.requests.clear();
        server.replies.clear();
        sounds.clear();
        // A device plays the raw sounds; Robolectric's MediaPlayer needs to be told they exist.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            sounds.add(source);
            return new ShadowMediaPlayer.MediaInfo();
        });
        // A device creates Picasso's provider from the manifest at start; Robolectric does not.
        RuntimeEnvironment.getApplication().getContentResolver()
                .acquireContentProviderClient("com.valririx.wpir.com.squareup.picasso").close();
    }

    /** Points the app at the stand-in, or at a closed port where no server answers. */
    protected static void reachable(boolean up) throws IOException {
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", "" + (up ? server.port() : closed.getLocalPort()));
        }
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Volley's network threads running in the JVM: one queue's worth serves the whole app. */
    protected static long networkThreads() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getClass().getName().equals("com.android.volley.NetworkDispatcher")).count();
    }

    /** The actions the stand-in received since the test began. */
    protected static List<String> actions() {
        return server.requests.stream().map(r -> r.optString("action")).collect(Collectors.toList());
    }

    /** Hands the stand-in a catalogue of products "Product 1", "Product 2"... priced as given. */
    protected static void catalogue(double... prices) throws Exception {
        Path file = Files.createTempFile("products", ".tsv");
        file.toFile().deleteOnExit();
        StringBuilder lines = new StringBuilder();
        for (int i = 1; i <= prices.length; i++)
            lines.append(i + "\tProduct " + i + "\tBrand " + i + "\tp" + i + ".png\thttps://www.example.com/products/" + i + "\t" + prices[i - 1] + "\n");
        Files.write(file, lines.toString().getBytes());
        server.load(file);
    }

    /** Launches the app for a returning player who holds these coins on the stand-in, and waits for them to show. */
    protected static MainActivity startApp(int coins) throws Exception {
        String uid = UUID.randomUUID().toString();
        server.players.put(uid, coins);
        RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", Context.MODE_PRIVATE)
                .edit().putString("uid", uid).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> text(main, R.id.textCoins).equals("" + coins));
        return main;
    }

    /** The intent of the activity the app started last. */
    protected static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Creates the activity the app started last, after checking its class. */
    protected static <T extends Activity> T launched(Class<T> type) {
        Intent intent = started();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Presses the positive button (Yes, Continue) of the dialog shown last, and runs what it posts. */
    protected static void confirm() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static int resource(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    protected static boolean lastSoundWas(int sound) {
        return sounds.get(sounds.size() - 1).equals(DataSource.toDataSource("android.resource://com.valririx.wpir/" + sound));
    }
}
