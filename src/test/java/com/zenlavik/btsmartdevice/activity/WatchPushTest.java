package com.zenlavik.btsmartdevice.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.SeekBar;

import com.dz.bluetooth.watch.WatchStandIn;
import com.dz.tiband.bdnotification.R;
import com.dz.tiband.bdnotification.TestWatch;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lormetec.CRC32;
import com.sun.net.httpserver.HttpServer;
import com.zenlavik.btsmartdevice.data.WatchPushData;
import com.zenlavik.btsmartdevice.main.MainService;
import com.zenlavik.btsmartdevice.util.RdFileUtils;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WatchPushTest {
    /**
     * Bodies by request path; a path with no entry gets a 404.
     */
    private final Map<String, byte[]> served = new HashMap<>();
    private HttpServer server;
    private ActivityController<WatchDownloadBleActivity> controller;
    /**
     * Fixed size dial bytes, filled from a seeded Random so every run pushes the same data and
     * CRC.
     */
    private final byte[] dial = new byte[3000];
    /**
     * Holds requests for paths starting with /late until counted down, so a download can be kept
     * open while the screen is closed.
     */
    private final CountDownLatch late = new CountDownLatch(1);

    @Before
    public void serve() throws Exception {
        new Random(7).nextBytes(dial);
        // Port 0 lets the system pick a free port; URLs read it back from the server address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            try {
                // Other paths wait 0 seconds, which returns at once.
                late.await(path.startsWith("/late") ? 20 : 0, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            byte[] body = served.get(path);
            // A length of -1 sends no body with the 404.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
    }

    @After
    public void stop() {
        if (controller != null) {
            controller.destroy();
        }
        server.stop(0);
    }

    private String zip(String path, boolean encrypted, Object... entries) throws Exception {
        File file = File.createTempFile("dial", ".zip");
        // The empty temp file is deleted so zip4j writes a new archive instead of opening an empty
        // file as one.
        file.delete();
        // The password is read from the screen's own static field, so the encrypted archive opens
        // with what the screen uses.
        ZipFile zipFile = encrypted ? new ZipFile(file, ReflectionHelpers.<String>getStaticField(
                WatchDownloadBleActivity.class, "password").toCharArray()) : new ZipFile(file);
        // Entries alternate name and bytes: even indexes are names, odd indexes contents.
        for (int i = 0; i < entries.length; i += 2) {
            ZipParameters parameters = new ZipParameters();
            parameters.setFileNameInZip((String) entries[i]);
            parameters.setEncryptFiles(encrypted);
            parameters.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
            zipFile.addStream(new ByteArrayInputStream((byte[]) entries[i + 1]), parameters);
        }
        served.put(path, Files.readAllBytes(file.toPath()));
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private WatchDownloadBleActivity open(String url, boolean custom, String extraJson) {
        // extraJson is appended as is inside the object, so it must be empty or start with a
        // comma.
        WatchPushData.WatchBean bean = new Gson().fromJson("{\"filePath\":\"" + url + "\",\"imagePath\":\"\"" + extraJson + "}",
                WatchPushData.WatchBean.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WatchDownloadBleActivity.class)
                .putExtra("EXTRA_DATA", bean).putExtra("IS_CUSTOM", custom);
        controller = Robolectric.buildActivity(WatchDownloadBleActivity.class, intent).setup();
        return controller.get();
    }

    /** Opens the screen with a watch that takes the push title without answering it. */
    private WatchDownloadBleActivity openStalled(WatchStandIn watch, String url) {
        watch.silent = true;
        WatchDownloadBleActivity activity = open(url, false, "");
        // A silent watch takes the title packet but gives no answer, so the screen stops after
        // exactly one packet.
        TestWatch.waitFor(() -> watch.packets.size() == 1);
        return activity;
    }

    private void pushed(WatchStandIn watch, WatchDownloadBleActivity activity, byte[] expected) {
        TestWatch.waitFor(activity::isFinishing);
        assertEquals(activity.getString(R.string.dialpush_success), ShadowToast.getTextOfLatestToast());
        assertArrayEquals(expected, watch.pushed);
        assertTrue(watch.pushOk);
    }

    @Test
    public void downloadsUnzipsAndPushesOneByOne() throws Exception {
        WatchStandIn watch = TestWatch.connect();
        // The archive also holds other.bin, but only the dial bytes may reach the watch.
        WatchDownloadBleActivity activity = open(zip("/plain.zip", false, "dial.bin", dial, "other.bin", new byte[9]), false, "");
        pushed(watch, activity, dial);
        assertTrue(((SeekBar) activity.findViewById(R.id.mSeekBar)).getProgress() > 0);
        // Bytes 3 to 14 of the title packet are checked; 0x0bb8 is 3000, the dial length, and the
        // last four bytes are the dial's CRC32, high byte first.
        byte[] title = Arrays.copyOfRange(watch.packets.get(0), 3, 15);
        long crc = CRC32.update(dial, 0, dial.length);
        assertArrayEquals(new byte[]{0, 0, 0, 16, 0, 0, 0x0b, (byte) 0xb8, (byte) (crc >> 24), (byte) (crc >> 16),
                (byte) (crc >> 8), (byte) crc}, title);
    }

    @Test
    public void eachBlockButtonPushesTheEncryptedDialInBlocks() throws Exception {
        String url = zip("/secret.zip", true, "dial.bin", dial);
        int[] buttons = {R.id.bt_512, R.id.bt_1k, R.id.bt_2k, R.id.bt_4k};
        int[] frames = {18, 17, 16, 16};
        // Each block size gets a new watch and a stalled screen; the click picks the block size
        // before the push goes on, and the packet count beyond two must match that size.
        for (int i = 0; i < buttons.length; i++) {
            WatchStandIn watch = TestWatch.connect();
            WatchDownloadBleActivity activity = openStalled(watch, url);
            watch.silent = false;
            activity.findViewById(buttons[i]).performClick();
            pushed(watch, activity, dial);
            assertEquals(frames[i], watch.packets.size() - 2);
            controller.destroy();
        }
        // Set to null after the loop's own destroy, so the teardown does not destroy the last
        // screen twice.
        controller = null;
    }

    @Test
    public void blockEdgesSplitAWholeBlockFileWithoutAnEmptyPacket() {
        byte[] file = new byte[1024];
        // A start of 830 plus 194 ends exactly at 1024, giving a full block; from 1000 only 24
        // bytes remain; at 1024 nothing remains and null is returned instead of an empty packet.
        assertEquals(194, WatchDownloadBleActivity.readBytes(file, 830, 194).length);
        assertEquals(0, WatchDownloadBleActivity.readBytes(file, 1000, 194).length - 24);
        assertNull(WatchDownloadBleActivity.readBytes(file, 1024, 194));
        // Block 5 starts at 5 * 194 = 970 and leaves 1024 - 970 = 54 bytes; block 6 would start at
        // 1164, past the end, giving null.
        assertEquals(54, WatchDownloadBleActivity.copyBytesAndCheckCode(new byte[1024], 5, 194).length);
        assertNull(WatchDownloadBleActivity.copyBytesAndCheckCode(file, 6, 194));
    }

    @Test
    public void customDialPlacesWidgetsFillsResourcesAndPushesTheConvertedBin() throws Exception {
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2};
        // The type 2 widget names hour.png; the type 11 widget names the same file.
        String info = "{\"widget\":[{\"type\":\"2\",\"x\":1,\"y\":1,\"res\":[{\"file_name\":\"hour.png\"}]},"
                + "{\"type\":\"11\",\"x\":0,\"y\":0,\"res\":[{\"file_name\":\"hour.png\"}]}]}";
        String format = "{\"data\":[{\"location\":0,\"detail\":[{\"type\":\"2\",\"x\":5,\"y\":6}]},"
                + "{\"location\":1,\"detail\":[{\"type\":\"2\",\"x\":70,\"y\":80}]}]}";
        WatchStandIn watch = TestWatch.connect();
        // With timePosition "2", the type 2 widget must end at 70,80 from the second format entry,
        // not at 5,6.
        WatchDownloadBleActivity activity = open(zip("/custom.zip", false, "dialinfo.json", info.getBytes(StandardCharsets.UTF_8),
                "dialformat.json", format.getBytes(StandardCharsets.UTF_8), "hour.png", png), true, ",\"timePosition\":\"2\"");
        TestWatch.waitFor(activity::isFinishing);
        assertTrue(watch.pushOk);
        // The converted file starts with the ASCII tag "RXWD", and its JSON is read from byte 8
        // on.
        assertEquals("RXWD", new String(watch.pushed, 0, 4, StandardCharsets.US_ASCII));
        JsonArray widgets = new Gson().fromJson(new String(watch.pushed, 8, watch.pushed.length - 8, StandardCharsets.UTF_8),
                JsonObject.class).getAsJsonArray("widget");
        JsonObject hour = widgets.get(0).getAsJsonObject();
        assertEquals(70, hour.get("x").getAsInt());
        assertEquals(80, hour.get("y").getAsInt());
        // The resource data is the PNG bytes in lowercase hex: 89 50 4e 47 01 02.
        assertEquals("89504e470102", hour.getAsJsonArray("res").get(0).getAsJsonObject().get("data").getAsString());
        assertEquals(0, widgets.get(1).getAsJsonObject().get("x").getAsInt());
        // The type 11 widget keeps its own position and gets no data for its resource.
        assertTrue(widgets.get(1).getAsJsonObject().getAsJsonArray("res").get(0).getAsJsonObject().get("data") == null);
    }

    @Test
    public void failuresShowTheirMessageAndBackStopsTheWatch() throws Exception {
        // The service is started without a connected watch, so the screen must close at once with
        // not_connected.
        Robolectric.buildService(MainService.class).create().startCommand(0, 1);
        WatchDownloadBleActivity activity = open(zip("/a.zip", false, "dial.bin", dial), false, "");
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.not_connected), ShadowToast.getTextOfLatestToast());
        controller.destroy();

        TestWatch.connect();
        // A path with no served body gets a 404, which must end in request_fail.
        activity = open("http://127.0.0.1:" + server.getAddress().getPort() + "/missing.zip", false, "");
        TestWatch.waitFor(activity::isFinishing);
        assertEquals(activity.getString(R.string.request_fail), ShadowToast.getTextOfLatestToast());
        controller.destroy();

        WatchStandIn watch = TestWatch.connect();
        activity = openStalled(watch, zip("/a.zip", false, "dial.bin", dial));
        // Dropping the link during a stalled push must end in dialpush_fail.
        watch.disconnect();
        assertEquals(activity.getString(R.string.dialpush_fail), ShadowToast.getTextOfLatestToast());
        controller.destroy();

        WatchStandIn stopped = TestWatch.connect();
        activity = openStalled(stopped, zip("/a.zip", false, "dial.bin", dial));
        activity.findViewById(R.id.back).performClick();
        // Back during a push must send one stop to the watch before the screen finishes.
        TestWatch.waitFor(() -> stopped.stops == 1);
        assertTrue(activity.isFinishing());
        controller.destroy();

        WatchStandIn early = TestWatch.connect();
        // The /late download is held by the server, so the block click and back both happen before
        // any data arrives.
        activity = open(zip("/late.zip", false, "dial.bin", dial), false, "");
        activity.findViewById(R.id.bt_512).performClick();
        activity.findViewById(R.id.back).performClick();
        controller.destroy();
        controller = null;
        // The held download is released only after the screen is destroyed; the 500 ms wait lets
        // it complete, and it must neither mark a push as started nor send any packet.
        late.countDown();
        long end = System.currentTimeMillis() + 500;
        TestWatch.waitFor(() -> System.currentTimeMillis() > end);
        assertFalse(WatchDownloadBleActivity.isPushDialStart);
        assertEquals(0, early.packets.size());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void fileUtilsReplaceFilesAndConvertPngToJpeg() throws Exception {
        // saveFile writes under the app's data directory; saving the same name twice must leave
        // only the second content.
        File saved = new File("data/data/com.dz.tiband.bdnotification/test.bin");
        RdFileUtils.saveFile(new byte[]{1, 2, 3}, "test.bin");
        RdFileUtils.saveFile(new byte[]{4}, "test.bin");
        assertArrayEquals(new byte[]{4}, Files.readAllBytes(saved.toPath()));
        RdFileUtils.saveFile("{}", "test.json");
        assertEquals("{}", new String(Files.readAllBytes(new File(saved.getParent(), "test.json").toPath())));

        File png = File.createTempFile("image", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        File jpg = new File(png.getParent(), png.getName() + ".jpg");
        RdFileUtils.convertToJpg(png.getPath(), jpg.getPath());
        byte[] jpeg = Files.readAllBytes(jpg.toPath());
        // JPEG data starts with the bytes FF D8, so these two show the PNG was converted.
        assertEquals(0xff, jpeg[0] & 0xff);
        assertEquals(0xd8, jpeg[1] & 0xff);
        File missing = new File(png.getPath() + "-missing.jpg");
        // A source that does not exist must leave no output file behind.
        RdFileUtils.convertToJpg(png.getPath() + "-missing.png", missing.getPath());
        assertFalse(missing.exists());
    }
}
