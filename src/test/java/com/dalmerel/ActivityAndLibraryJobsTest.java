package com.dalmerel;

import android.Manifest;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.dalmerel.database.TableHelper;
import com.dalmerel.reactinterface.DatabaseInterfaceModule;
import com.dalmerel.reactinterface.rssignature.utils.Bezier;
import com.dalmerel.reactinterface.rssignature.utils.TimedPoint;
import com.dalmerel.services.LocationCaptureService;
import com.dalmerel.utils.URLImageParser;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MainActivity's own jobs, the activity jobs of DatabaseInterfaceModule, and the library parts. */
public class ActivityAndLibraryJobsTest extends AppTestBase {

    @Test
    public void startAsksForTheDeviceAuditPermissionsAndStartsTheLocationService() {
        // Only camera, microphone and location are asked: storage is left out, which holds only
        // from API 29.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(101, asked.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                Arrays.asList(asked.requestedPermissions));
        Intent service = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(LocationCaptureService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void theLocationServiceRemovesItsUpdatesWhenDestroyed() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager locations = shadowOf(activity.getApplication().getSystemService(LocationManager.class));
        ServiceController<LocationCaptureService> service = Robolectric.buildService(LocationCaptureService.class).create();
        // Creating the service registers two location listeners; destroying it must remove both.
        assertEquals(2, locations.getLocationUpdateListeners().size());
        service.destroy();
        assertEquals(0, locations.getLocationUpdateListeners().size());
    }

    @Test
    public void lowMemoryWhileRunningClearsTheCacheAndRecreates() throws Exception {
        File cached = new File(activity.getCacheDir(), "page.tmp");
        Files.write(cached.toPath(), new byte[]{1});
        // A running-low trim must empty the cache directory and recreate the activity, so the
        // controller then holds a new instance.
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        settle();
        assertFalse(cached.exists());
        assertNotSame(activity, controller.get());
    }

    @Test
    public void configurationChangeIsBroadcast() {
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals("onConfigurationChanged", last.getAction());
        // The broadcast carries the new configuration under "newConfig".
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, ((Configuration) last.getParcelableExtra("newConfig")).orientation);
    }

    @Test
    public void restartAppFinishesAndStartsTheSameScreen() throws Exception {
        module(DatabaseInterfaceModule.class).restartApp();
        settle();
        assertTrue(activity.isFinishing());
        // The restart reuses the activity's own intent.
        assertEquals(activity.getIntent(), shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void clearAllDataDropsPreferencesAndImagesAndRestartsOutOfRecents() throws Exception {
        DatabaseInterfaceModule database = module(DatabaseInterfaceModule.class);
        database.initDatabase();
        // A stored password gives the clear something to drop.
        database.setPassword("secret", new Reply());
        File image = new File(TableHelper.imageLocation, "logo.png");
        image.getParentFile().mkdirs();
        Files.write(image.toPath(), new byte[]{1});
        Reply done = new Reply();
        database.clearAllData(done);
        // The callback is answered exactly once.
        assertEquals(1, done.calls.size());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).contains("Password"));
        assertFalse(image.exists());
        Intent restart = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // Only these three flags are checked; others may be set too.
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS;
        assertEquals(flags, restart.getFlags() & flags);
    }

    @Test
    public void mapPageForCountryAreaAndState() {
        Reply path = new Reply();
        // Country 13, state "New South Wales" and area 2 must give map-13-2-new-south-wales.html.
        module(DatabaseInterfaceModule.class).getPathLocationForCountryHTML("13", "New South Wales", "2", path);
        assertEquals("file:///android_asset/www/maps/map-13-2-new-south-wales.html", path.value());
    }

    private static ByteArrayOutputStream png(int width, int height) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank image of the given size; only its dimensions are checked.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", png);
        return png;
    }

    @Test
    public void imageGetterLoadsAnImageOverHttpThenFromItsCache() throws Exception {
        ByteArrayOutputStream png = png(40, 30);
        // Loopback on port 0: the system picks a free port, read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png.toByteArray());
            }
        });
        server.start();
        // Sources not on the media host get its address put before them; this one names it as user info.
        String source = "http://mediahost.example@127.0.0.1:" + server.getAddress().getPort() + "/q1.png";
        Drawable fromHttp;
        try {
            fromHttp = loadImage(source);
        } finally {
            // Stopped even when loading throws, so the port is freed.
            server.stop(0);
        }
        assertEquals(40, fromHttp.getBounds().width());
        assertEquals(30, fromHttp.getBounds().height());
        // The server is stopped by now, so this height can only come from the cache.
        assertEquals(30, loadImage(source).getBounds().height());
    }

    @Test
    public void theImagesOfOneTextLoadedTogetherEachGoToTheirOwnCacheFile() throws Exception {
        ByteArrayOutputStream[] pngs = {png(40, 30), png(20, 10)};
        CountDownLatch bothAsked = new CountDownLatch(2);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // A thread pool lets both requests be held open at once, as the default executor serves
        // one at a time.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            // Each request waits until both have arrived, so the two downloads overlap and must
            // not share a cache file.
            bothAsked.countDown();
            try {
                // The wait is bounded, so a single request is still served after 5 seconds.
                bothAsked.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // Paths ending in a.png get the 40x30 image, the others the 20x10 one.
            ByteArrayOutputStream png = pngs[exchange.getRequestURI().getPath().endsWith("a.png") ? 0 : 1];
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png.toByteArray());
            }
        });
        server.start();
        String base = "http://mediahost.example@127.0.0.1:" + server.getAddress().getPort();
        try {
            URLImageParser parser = new URLImageParser(new TextView(activity), activity, 1);
            parser.getDrawable(base + "/a.png");
            parser.getDrawable(base + "/b.png");
            settle();
        } finally {
            server.stop(0);
        }
        // With the server stopped, heights 30 and 10 come from the cache, so each file kept its
        // own image.
        assertEquals(30, loadImage(base + "/a.png").getBounds().height());
        assertEquals(10, loadImage(base + "/b.png").getBounds().height());
    }

    private Drawable loadImage(String source) throws InterruptedException {
        TextView view = new TextView(activity);
        // Bounds are read only after settle, once the background loading has run.
        Drawable drawable = new URLImageParser(view, activity, 1).getDrawable(source);
        settle();
        return drawable;
    }

    @Test
    public void bezierLengthSumsItsChords() {
        // Control points evenly spaced on a straight 3-4-5 line, so the chords add up to its
        // length, 5.
        Bezier line = new Bezier(point(0, 0), point(1, 4f / 3), point(2, 8f / 3), point(3, 4));
        // The tolerance allows for float rounding over the summed chords.
        assertEquals(5f, line.length(), 1e-4);
    }

    private static TimedPoint point(float x, float y) {
        TimedPoint point = new TimedPoint();
        point.x = x;
        point.y = y;
        return point;
    }
}
