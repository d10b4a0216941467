/*
 * Covers three app helpers under Robolectric. PhoneCallUtils is tested against RingingPhone, a
 * TelecomManager shadow holding one ringing call. WearUtil's device kind and feature flags are
 * read from values saved through SharedPreUtil. HomeProgressView takes its attributes from a built
 * attribute set, and the test reads the pixels it draws into a bitmap.
 */
package com.zenlavik.btsmartdevice.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.telecom.TelecomManager;
import android.view.View;

import com.dz.tiband.bdnotification.R;
import com.lormetec.PhoneCallUtils;
import com.zenlavik.btsmartdevice.util.SharedPreUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelecomManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CallsFlagsAndViewTest.RingingPhone.class)
public class CallsFlagsAndViewTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The phone's telecom service with one ringing call. */
    @Implements(TelecomManager.class)
    public static class RingingPhone extends ShadowTelecomManager {
        /**
         * These are static so the test can set and read them on the shadow that Robolectric
         * creates; they outlive a test, so each test that uses them sets them first.
         */
        static boolean ringing, accepted;

        @Implementation
        public boolean endCall() {
            // Reports whether a call was ringing and ends it, so a second end returns false.
            boolean ended = ringing;
            ringing = false;
            return ended;
        }

        @Implementation
        protected void acceptRingingCall() {
            // Only a ringing call can be accepted; accepting does not clear ringing, so the call
            // can still be ended afterwards.
            accepted = ringing;
        }
    }

    @Test
    public void callsAreEndedAndAnsweredOnlyWithThePermission() {
        RingingPhone.ringing = true;
        RingingPhone.accepted = false;
        // Without ANSWER_PHONE_CALLS, neither helper reaches the telecom shadow: nothing is
        // accepted and the call keeps ringing.
        PhoneCallUtils.answerRingingCall(app);
        assertFalse(PhoneCallUtils.endCall(app));
        assertFalse(RingingPhone.accepted);
        assertTrue(RingingPhone.ringing);

        shadowOf(app).grantPermissions(Manifest.permission.ANSWER_PHONE_CALLS);
        // Answering has to come before ending, because the shadow only accepts a call while it
        // rings.
        PhoneCallUtils.answerRingingCall(app);
        assertTrue(RingingPhone.accepted);
        assertTrue(PhoneCallUtils.endCall(app));
        assertFalse(RingingPhone.ringing);
    }

    @Test
    public void deviceKindAndFeatureFlagsComeFromThePreferences() {
        // The WATCH value picks the device kind: "3" reads as MTK and not BLE, and "2" reads as
        // BLE.
        SharedPreUtil.savePre(app, "USER", "WATCH", "3");
        assertTrue(WearUtil.isMtk());
        assertFalse(WearUtil.isBle());
        SharedPreUtil.savePre(app, "USER", "WATCH", "2");
        assertTrue(WearUtil.isBle());

        assertTrue(WearUtil.isFeature(WearUtil.HEART));
        assertFalse(WearUtil.isFeature(WearUtil.WEATHER_PUSH));
        // An empty string and strings with no separator all leave the same 16-flag default list
        // stored under NEW_FIRMEWARE_CODE.
        for (String fallback : new String[]{"", "10", "1111"}) {
            WearUtil.mtkFeature(fallback);
            assertEquals("1|1|1|1|1|1|0|1|1|1|0|1|0|0|0|0", SharedPreUtil.readPre(app, "FIRMEWAREINFO", WearUtil.NEW_FIRMEWARE_CODE));
        }
        // A shorter list, with a padded field and a trailing empty one, now decides the flags:
        // HEART goes off and ELECTROCARDIO on.
        WearUtil.mtkFeature("0|1| 1 |");
        assertFalse(WearUtil.isFeature(WearUtil.HEART));
        assertTrue(WearUtil.isFeature(WearUtil.ELECTROCARDIO));
        assertFalse(WearUtil.isFeature(WearUtil.BLOOD_PRESSURE));

        SharedPreUtil.savePre(app, "FIRMEWAREINFO", "FIRMEWARECODE", "5");
        // The stored code is not compared for equality: with "5" saved, code 2 passes and code 1
        // fails.
        assertTrue(WearUtil.isDeviceCode(2));
        assertFalse(WearUtil.isDeviceCode(1));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void progressViewDrawsItsRangeAndLabelsFromItsAttributes() {
        assertEquals(0xff00ff00, draw("false").getPixel(100, 20));
        Bitmap hidden = draw("true");
        // With a 200-pixel-wide view, a maximum of 200 and a range of 50 to 150, x 60 lies inside
        // the filled range, while x 30 and x 170 lie outside it and stay transparent.
        assertEquals(0xff00ff00, hidden.getPixel(60, 20));
        assertEquals(0, hidden.getPixel(30, 20));
        assertEquals(0, hidden.getPixel(170, 20));
        boolean labels = false;
        Bitmap shown = draw("false");
        // Rows 44 to 79 lie in the 40-pixel bottom padding; the shown view must paint something
        // there, and the scan stops after the first row with a painted pixel.
        for (int y = 44; y < 80 && !labels; y++) {
            for (int x = 0; x < 200; x++) {
                labels |= shown.getPixel(x, y) != 0;
            }
        }
        assertTrue(labels);
        // With progress_text_hide set to true, that whole band must stay transparent.
        for (int y = 44; y < 80; y++) {
            for (int x = 0; x < 200; x++) {
                assertEquals(0, hidden.getPixel(x, y));
            }
        }
    }

    private Bitmap draw(String textHide) {
        HomeProgressView view = new HomeProgressView(app, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.progress_color_start, "#ff00ff00").addAttribute(R.attr.progress_color_end, "#ff00ff00")
                .addAttribute(R.attr.progress_color_line, "#ff0000ff").addAttribute(R.attr.progress_max, "200")
                .addAttribute(R.attr.progress_start, "50").addAttribute(R.attr.progress_end, "150")
                .addAttribute(R.attr.progress_text_hide, textHide).build());
        // The bottom padding leaves rows 40 to 79 of the 80-pixel height below the content.
        view.setPadding(0, 0, 0, 40);
        // An exact measure and layout give the view its 200 by 80 size before draw, since outside
        // a parent layout the view would have no size.
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 80);
        Bitmap bitmap = Bitmap.createBitmap(200, 80, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
