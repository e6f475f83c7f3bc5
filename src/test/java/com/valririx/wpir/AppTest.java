package com.valririx.wpir;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import gameserver.GameServer;

import java.nio.file.Paths;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The tests' shared setup: the stand-in server behind the JVM's proxy settings, and the host's part of a device. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static GameServer server;

    @Before
    public void startHost() throws Exception {
        if (server == null) {
            server = new GameServer(Paths.get("stubs/server/products.tsv"));
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", "" + server.port());
        }
        server.load(Paths.get("stubs/server/products.tsv"));
        server.requests.clear();
        // A device plays the raw sounds; Robolectric's MediaPlayer needs to be told they exist.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // A device creates Picasso's provider from the manifest at start; Robolectric does not.
        RuntimeEnvironment.getApplication().getContentResolver()
                .acquireContentProviderClient("com.valririx.wpir.com.squareup.picasso").close();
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

    /** The actions the stand-in received since the test began. */
    protected static List<String> actions() {
        return server.requests.stream().map(r -> r.optString("action")).collect(Collectors.toList());
    }
}
