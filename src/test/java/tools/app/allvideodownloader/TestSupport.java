/*
 * waitFor polls a condition up to 200 times, about five seconds. Each round sleeps so that other
 * threads can progress, then runs everything posted to the main looper. If the condition still
 * fails at the end, the assertion fails the test.
 */
package tools.app.allvideodownloader;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** The screens' workers run on their own threads and post back to the main looper. */
public final class TestSupport {
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
