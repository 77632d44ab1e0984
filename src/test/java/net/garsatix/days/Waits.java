/*
 * Polls a condition while running the main looper in 50 ms steps, so results posted back from
 * background threads get delivered, and fails with "timed out" after about ten seconds. waitFor(()
 * -> true) returns after a single 50 ms drain of the looper.
 */
package net.garsatix.days;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Runs the main looper until a condition holds: loaders and AsyncTasks work on real threads. */
public final class Waits {

    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                // The short sleep gives the background threads time to run between looper passes.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more idle once the condition holds lets any callbacks queued by the same work finish
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }
}
