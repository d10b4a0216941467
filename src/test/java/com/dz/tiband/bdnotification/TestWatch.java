package com.dz.tiband.bdnotification;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.dz.bluetooth.watch.WatchStandIn;
import com.zenlavik.btsmartdevice.main.MainService;
import com.zenlavik.btsmartdevice.util.SharedPreUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** Starts MainService against the watch stand-in, as the app does once a watch is saved. */
public class TestWatch {
    public static final String MAC = "00:11:22:33:44:55";

    public static WatchStandIn connect() {
        return connect(WatchStandIn.at(MAC));
    }

    public static WatchStandIn connect(WatchStandIn watch) {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreUtil.savePre(app, "USER", "MAC", MAC);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        Robolectric.buildService(MainService.class).create().startCommand(0, 1);
        // Blocks up to waitFor's time limit until the service state is STATE_READY.
        waitFor(() -> MainService.getInstance().getState() == MainService.STATE_READY);
        return watch;
    }

    /** Runs the main looper until the condition holds, while the app's worker threads go on. */
    public static void waitFor(BooleanSupplier condition) {
        // The limit is 20000 ms from the first call; once it has passed, the next failing check
        // ends the test with "timed out".
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Posted main-looper tasks run each round, because worker threads deliver their
            // results to the main thread.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                // The short sleep leaves time for the worker threads between checks.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure rather than being swallowed.
                throw new AssertionError(e);
            }
        }
    }
}
