/*
 * Checks both watch faces: the ClockWatchFace activity and the engine of
 * PixelClockWatchFaceService. Settings reach them as a local broadcast, either from sendToWatch or
 * from the data layer's listener service, and an After method clears the broadcast manager between
 * tests. Engine output is checked on real bitmaps. The tests compare pixels with colours read from
 * the drawables, count runs of lit pixels, and read image names and window rows from the
 * activity's views. Time-dependent checks set the default time zone or locale first, so the digits
 * shown are predictable.
 */
package clock.proto.nasc.com.protoclock;

import static clock.proto.nasc.com.protoclock.Host.app;
import static clock.proto.nasc.com.protoclock.Host.idle;
import static clock.proto.nasc.com.protoclock.Host.image;
import static clock.proto.nasc.com.protoclock.Host.prefs;
import static clock.proto.nasc.com.protoclock.Host.setHour;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.hardware.display.DisplayManager;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.util.Xml;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import lib.nasc.com.nasclib.ClockPreferencesManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchTest {

    private static ActivityController<ClockWatchFace> startWatchFaceActivity() {
        ActivityController<ClockWatchFace> activity = Robolectric.buildActivity(ClockWatchFace.class).setup();
        idle();
        return activity;
    }

    /** The app-wide message hub outlives a test: the next one starts with no faces listening. */
    @After
    public void forgetRegisteredFaces() {
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    /** Hands settings to the watch faces as the data layer's listener service does. */
    private static void sendToWatch(ClockPreferencesManager settings) {
        // sendBroadcastSync hands the intent to the registered receivers before it returns. idle
        // then runs whatever work the faces posted in response.
        LocalBroadcastManager.getInstance(app()).sendBroadcastSync(
                new Intent("message-forwarded-from-data-layer").putExtra("message", settings.getJson()));
        idle();
    }

    private static View face(ClockWatchFace activity) {
        return activity.getWindow().getDecorView();
    }

    @Test
    public void settingChangedOnThePhoneReachesARunningWatchFace() throws Exception {
        Robolectric.buildService(DataLayerListenerService.class).create();
        ClockWatchFace watch = startWatchFaceActivity().get();
        // The wake lock is captured right after the watch face starts, before the phone screen is
        // launched.
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        WidgetLauncher phone = Host.launch();

        ((LinearLayout) phone.findViewById(R.id.colorSelectLayout)).getChildAt(9).performClick();

        // The tap on the phone's swatch 9 crosses the data layer before the face redraws, so the
        // test polls with Host.await until the digits carry the th9_ prefix. The face is also
        // expected to vibrate for 20 ms.
        assertTrue(Host.await(() -> image(face(watch), R.id.imageNum0).startsWith("th9_")));
        assertEquals(20, shadowOf(app().getSystemService(Vibrator.class)).getMilliseconds());
        assertTrue(wakeLock.isHeld());
        // The wake lock is still held at 4.9 s and released by 5.1 s, so the release timeout lies
        // between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertTrue(wakeLock.isHeld());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(wakeLock.isHeld());
    }

    @Test
    public void dataLayerMessageIsSavedByTheWatchAndOnlyRunningListenersAreNodes() throws Exception {
        // Before any watch-side service exists, the client sees no connected nodes. After the
        // listener and face services are created, the first node is taken as the watch.
        GoogleApiClient client = new GoogleApiClient.Builder(app()).addApi(Wearable.API).build();
        client.connect();
        idle();
        assertTrue(Wearable.NodeApi.getConnectedNodes(client).await().getNodes().isEmpty());
        Robolectric.buildService(DataLayerListenerService.class).create();
        PixelClockWatchFaceService face = Robolectric.buildService(PixelClockWatchFaceService.class).create().get();
        Node node = Wearable.NodeApi.getConnectedNodes(client).await().getNodes().get(0);
        ClockPreferencesManager sent = prefs();
        sent.prefSelectedColor = 11;
        sent.prefLayoutType = ClockPreferencesManager.LAYOUT_SQUARE;

        // A send to an unknown node id must fail. A send to the real node must succeed, after
        // which the watch stores the settings and holds a wake lock.
        assertFalse(Wearable.MessageApi.sendMessage(client, "unknown", "/pixelartclockmessages",
                sent.getJson().getBytes()).await().getStatus().isSuccess());
        assertTrue(Wearable.MessageApi.sendMessage(client, node.getId(), "/pixelartclockmessages",
                sent.getJson().getBytes()).await().getStatus().isSuccess());
        idle();

        assertEquals(11, prefs().prefSelectedColor);
        assertEquals(ClockPreferencesManager.LAYOUT_SQUARE, prefs().prefLayoutType);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void watchFaceServiceDrawsTheBackgroundColourAndOnlyTrimsInAmbientMode() {
        // The zone jumps from GMT-12 to GMT+14. The local hour therefore moves 26 hours, which is
        // 2 hours on the clock, so the trim digits can only match if the engine takes up the new
        // zone.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT-12:00"));
        ClockPreferencesManager stored = prefs();
        stored.prefBackgroundColor = Color.GREEN;
        stored.savePreferences();
        PixelClockWatchFaceService service = Robolectric.buildService(PixelClockWatchFaceService.class).create().get();
        CanvasWatchFaceService.Engine engine = service.getEngine();

        engine.setVisible(true);
        // While the engine is visible it keeps exactly one time-zone receiver, and hiding it at
        // the end must remove that receiver.
        assertEquals(1, shadowOf(app()).getReceiversForIntent(new Intent(Intent.ACTION_TIMEZONE_CHANGED)).size());
        Bitmap frame = engine.draw(Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888));
        // Pixel (2, 2) lies outside the digits and shows the stored green. The interactive digit
        // colour is sampled from the th2_num_10 drawable at (12, 20).
        assertEquals(Color.GREEN, frame.getPixel(2, 2));
        int digit = colourOf("th2_num_10", 12, 20);
        assertTrue(countPixels(frame, digit) > 0);

        TimeZone.setDefault(TimeZone.getTimeZone("GMT+14:00"));
        app().sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED).putExtra("time-zone", "GMT+14:00"));
        idle();
        engine.setAmbientMode(true);
        idle();
        View face = ReflectionHelpers.getField(service, "mClockView");
        // The expected halo images follow the hour in the new zone. For example, at 07 the
        // expectation is "trim_num_0 trim_num_7".
        String hour = new SimpleDateFormat("HH").format(new Date());
        assertEquals("trim_num_" + hour.charAt(0) + " trim_num_" + hour.charAt(1),
                image(face, R.id.imageHalo0) + " " + image(face, R.id.imageHalo1));
        assertEquals(android.text.format.DateFormat.getDateFormat(app()).format(new Date()),
                ((TextView) face.findViewById(R.id.date_text)).getText().toString());
        // The same bitmap is checked again after ambient mode. It must now hold no pixel of the
        // interactive digit colour and some pixels of the trim colour.
        assertEquals(0, countPixels(frame, digit));
        assertTrue(countPixels(frame, colourOf("trim_num_10", 1, 20)) > 0);

        engine.setVisible(false);
        assertEquals(0, shadowOf(app()).getReceiversForIntent(new Intent(Intent.ACTION_TIMEZONE_CHANGED)).size());
    }

    @Test
    public void bothWatchFacesUseTheChosenLayout() {
        CanvasWatchFaceService.Engine engine =
                Robolectric.buildService(PixelClockWatchFaceService.class).create().get().getEngine();
        Bitmap frame = engine.draw(Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888));
        // With the default inline layout, the engine's top lit row crosses five separate runs, and
        // the activity puts the first and last digit slots on one row.
        assertEquals(5, digitRunsOnTopRow(frame));
        View inline = face(startWatchFaceActivity().get());
        assertEquals(rowOf(inline, R.id.imageNum0), rowOf(inline, R.id.imageNum4));

        ClockPreferencesManager stored = prefs();
        stored.prefLayoutType = ClockPreferencesManager.LAYOUT_SQUARE;
        stored.savePreferences();
        // No message is sent before this draw, so the engine has to take the square layout from
        // storage. Its top row then crosses only two runs.
        engine.draw(frame);
        assertEquals(2, digitRunsOnTopRow(frame));
        ActivityController<ClockWatchFace> running = startWatchFaceActivity();
        View square = face(running.get());
        assertNotEquals(rowOf(square, R.id.imageNum0), rowOf(square, R.id.imageNum4));

        stored.prefLayoutType = ClockPreferencesManager.LAYOUT_INLINE;
        // A running activity switches back to inline when new settings arrive, without being
        // restarted.
        sendToWatch(stored);
        View switched = face(running.get());
        assertEquals(rowOf(switched, R.id.imageNum0), rowOf(switched, R.id.imageNum4));
    }

    @Test
    public void watchFaceActivityShowsTimeAndDateAndFollowsTheDisplay() {
        // setHour chooses a GMT offset that makes the local hour 8. For example, at 20 UTC the
        // offset is floorMod(8 - 20, 24) = 12, giving GMT+12:00. At 10 UTC it is 22, which is over
        // 14 and becomes GMT-02:00.
        setHour(8);
        Locale.setDefault(Locale.JAPAN);
        ClockPreferencesManager stored = prefs();
        stored.prefHideZero = true;
        stored.savePreferences();
        ActivityController<ClockWatchFace> controller = startWatchFaceActivity();
        ClockWatchFace activity = controller.get();
        View face = face(activity);
        assertEquals(android.text.format.DateFormat.getDateFormat(app()).format(new Date()),
                ((TextView) face.findViewById(R.id.date_text)).getText().toString());
        // With hide zero set, the leading zero slot is gone and the hour digit 8 is shown in the
        // second slot.
        assertEquals(View.GONE, face.findViewById(R.id.first_zero).getVisibility());
        assertEquals("th2_num_8", image(face, R.id.imageNum1));

        stored.prefSelectedColor = 40;
        stored.prefUseAmPm = true;
        stored.prefShowAmPm = true;
        stored.savePreferences();
        // The settings are changed only in storage. The minute tick must make the activity reload
        // them, switching the images to colour 40 and the third slot to the AM/PM drawable.
        app().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        idle();
        assertEquals("th40_num_8", image(face, R.id.imageNum1));
        assertEquals("th40_num_11", image(face, R.id.imageNum2));

        Display display = ((DisplayManager) app().getSystemService(DisplayManager.class)).getDisplay(Display.DEFAULT_DISPLAY);
        // The shadow display's state changes reach the activity through its display listener. Doze
        // hides the digits, shows the trim digit in the halo slot and makes the background
        // transparent.
        shadowOf(display).setState(Display.STATE_DOZE);
        idle();
        assertEquals(View.GONE, face.findViewById(R.id.imageNum1).getVisibility());
        assertEquals("trim_num_8", image(face, R.id.imageHalo1));
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) face.findViewById(R.id.background_color).getBackground()).getColor());

        shadowOf(display).setState(Display.STATE_ON);
        idle();
        assertEquals(View.VISIBLE, face.findViewById(R.id.imageNum1).getVisibility());
        assertEquals("blank", image(face, R.id.imageHalo1));

        // An animation is started on the two_point_view so the test can see that turning the
        // display off clears it.
        face.findViewById(R.id.two_point_view).startAnimation(new AlphaAnimation(1f, 0f));
        shadowOf(display).setState(Display.STATE_OFF);
        idle();
        assertNull(face.findViewById(R.id.two_point_view).getAnimation());

        // Once the activity is destroyed it no longer takes the local broadcast, so the stored
        // colour stays at 40.
        controller.destroy();
        stored.prefSelectedColor = 3;
        sendToWatch(stored);
        assertEquals(40, prefs().prefSelectedColor);
    }

    @Test
    public void applicationLoadsThePixelFontAndItsFactoryGivesItToTextViews() {
        ClockApplication application = (ClockApplication) app();
        assertTrue(ClockApplication.PIXEL_FONT != null);
        // As in a new process, no layout has yet cached a constructor under the plain name.
        ReflectionHelpers.<Map<?, ?>>getStaticField(LayoutInflater.class, "sConstructorMap").clear();
        // The application's factory, given the attributes of item_application_layout, must return
        // a TextView that already uses the pixel font.
        View view = application.onCreateView("TextView", app(),
                Xml.asAttributeSet(app().getResources().getLayout(R.layout.item_application_layout)));
        assertEquals(ClockApplication.PIXEL_FONT, ((TextView) view).getTypeface());
    }

    private static int rowOf(View root, int id) {
        int[] location = new int[2];
        root.findViewById(id).getLocationInWindow(location);
        // The y coordinate of the view's top-left corner in the window. Equal values mean the two
        // views sit on one row.
        return location[1];
    }

    /** The colour of a placeholder drawable at a point. */
    private static int colourOf(String drawable, int x, int y) {
        int id = app().getResources().getIdentifier(drawable, "drawable", app().getPackageName());
        // Pixel colours are compared with frame pixels as exact ints, so a match needs the frame
        // to show the drawable's pixel unchanged.
        return ((BitmapDrawable) app().getDrawable(id)).getBitmap().getPixel(x, y);
    }

    private static int countPixels(Bitmap frame, int colour) {
        int count = 0;
        // Only every second pixel in each direction is checked, a quarter of the frame (25,600 of
        // 320 by 320). The callers test only for zero or more than zero.
        for (int y = 0; y < frame.getHeight(); y += 2) {
            for (int x = 0; x < frame.getWidth(); x += 2) {
                count += frame.getPixel(x, y) == colour ? 1 : 0;
            }
        }
        return count;
    }

    /** Counts the runs of non-background pixels along the first row that has any. */
    private static int digitRunsOnTopRow(Bitmap frame) {
        // The top-left pixel is taken as the background. A run starts at each lit pixel whose left
        // neighbour is unlit, so five separate digits give 5. A frame with no lit pixel returns 0.
        int background = frame.getPixel(0, 0);
        for (int y = 0; y < frame.getHeight(); y++) {
            int runs = 0;
            for (int x = 0; x < frame.getWidth(); x++) {
                boolean on = frame.getPixel(x, y) != background;
                boolean before = x > 0 && frame.getPixel(x - 1, y) != background;
                runs += on && !before ? 1 : 0;
            }
            if (runs > 0) {
                return runs;
            }
        }
        return 0;
    }
}
