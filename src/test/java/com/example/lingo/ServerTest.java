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
    private static final java.time.Duration FRAME = java.time.Duration.ofMillis(16);

    @BeforeClass
    public static void startServer() throws IOException {
        if (server == null) {
            server = StandInServer.start();
            System.setProperty("lingo.server", server.origin());
        }
    }

    /** Frames come only as the looper's clock moves, not on their own (the waveform draws every frame). */
    @org.junit.Before
    public void framesFollowTheClock() {
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
    }

    /**
     * Runs the main looper until the condition holds, for up to 20 s. The looper's clock moves a
     * frame at a time, so that views that draw every frame (the waveform) don't keep it busy.
     */
    protected static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(FRAME);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(FRAME);
    }

    /** Lays a view out on a phone-sized screen, so that a list makes its rows. */
    protected static void layOut(android.view.View view) {
        view.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    protected static long logCount(String line) {
        return server.log.stream().filter(line::equals).count();
    }
}
