package com.example.lingo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.example.lingo.stub.StandInServer;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;

/**
 * Runs the stand-in server in-process before the app starts (Robolectric runs @BeforeClass before
 * it creates the Application) and points the app at it through lingo.server.
 */
public abstract class ServerTest {
    protected static StandInServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        if (server == null) {
            server = StandInServer.start();
            System.setProperty("lingo.server", server.origin());
        }
    }

    /** Runs the main looper until the condition holds, for up to 20 s. */
    protected static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static long logCount(String line) {
        return server.log.stream().filter(line::equals).count();
    }
}
