/*
 * Robolectric tests that place clock and date widgets through the shadow AppWidgetManager, store
 * settings with prefs(), and then trigger redraws. Redraws come from
 * WidgetClockPixelArtProvider.updateAppWidget, a time-tick broadcast or a click on the settings
 * screen. The tests then read back the image name that each slot shows. The helpers digits and
 * shown turn the expected time or date and the drawn slots into the same space-separated row
 * string, so one comparison checks a whole layer.
 */
package clock.proto.nasc.com.protoclock;

import static clock.proto.nasc.com.protoclock.Host.app;
import static clock.proto.nasc.com.protoclock.Host.idle;
import static clock.proto.nasc.com.protoclock.Host.image;
import static clock.proto.nasc.com.protoclock.Host.prefs;
import static clock.proto.nasc.com.protoclock.Host.setHour;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import clock.proto.nasc.com.protoclock.services.WidgetClockUpdateService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import lib.nasc.com.nasclib.ClockPreferencesManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    /**
     * The shadow of this manager records the widgets that placeClock and placeDate create, and the
     * providers redraw those widgets later.
     */
    private final AppWidgetManager manager = AppWidgetManager.getInstance(app());

    /**
     * Creates a clock widget through Robolectric's shadow, which runs the provider's first draw,
     * and returns the view built from the layout; later redraws are read from this same view.
     */
    private View placeClock() {
        return shadowOf(manager).getViewFor(
                shadowOf(manager).createWidget(WidgetClockPixelArtProvider.class, R.layout.widget_time_layout));
    }

    private View placeDate() {
        return shadowOf(manager).getViewFor(
                shadowOf(manager).createWidget(WidgetDatePixelArtProvider.class, R.layout.widget_date_layout));
    }

    /**
     * Reads slots 0 to slots-1 of one layer, whose ids are image + layer + index, and keeps what
     * follows the last underscore of each name: th4_num_7 gives 7, while blank has no underscore,
     * so lastIndexOf gives -1 and the whole word is kept.
     */
    private static String shown(View widget, String layer, int slots) {
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < slots; i++) {
            int id = app().getResources().getIdentifier("image" + layer + i, "id", app().getPackageName());
            String name = image(widget, id);
            shown.append(name.substring(name.lastIndexOf('_') + 1)).append(' ');
        }
        return shown.toString().trim();
    }

    /** The rows that the widget shows now: the digits with the separator row after each pair. */
    private static String digits(String pattern, String separator) {
        String text = new SimpleDateFormat(pattern).format(new Date());
        // Non-digits are dropped and the rest split into one-character rows: 14:05 gives 1 4 0 5.
        List<String> rows = new ArrayList<>(Arrays.asList(text.replaceAll("\\D", "").split("")));
        // The first separator goes after the first pair: 1 4 0 5 becomes 1 4 10 0 5 with separator
        // 10.
        rows.add(2, separator);
        // Only a six-digit date has more than 5 rows after the first insert (7), so it gets a
        // second separator at index 5 and ends with eight rows; a four-digit time stays at five.
        if (rows.size() > 5) {
            rows.add(5, separator);
        }
        return String.join(" ", rows);
    }

    @Test
    public void clockWidgetStartsTheServiceAndShowsTheTimeInTheChosenColour() {
        setHour(14);
        ClockPreferencesManager stored = prefs();
        stored.prefSelectedColor = 4;
        stored.savePreferences();

        View widget = placeClock();

        assertEquals(app().getString(R.string.widgetEnable), ShadowToast.getTextOfLatestToast());
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(WidgetClockUpdateService.class.getName(), started.getAction());
        // Colour 4 selects image names that start with th4.
        assertTrue(image(widget, R.id.imageNum0).startsWith("th4_num_"));
        // In 24-hour mode the separator slot, index 2, shows image 10.
        assertEquals(digits("HH:mm", "10"), shown(widget, "Num", 5));
        // This test turns on no decoration, theme or halo, so those slots are expected blank.
        assertEquals("blank", image(widget, R.id.imageDeco0));
        assertEquals("blank", image(widget, R.id.imageTheme2));
        assertEquals("blank", image(widget, R.id.imageHalo4));
    }

    @Test
    public void twelveHourClockShowsTheMarkerRowOrTheMiddleRow() {
        ClockPreferencesManager stored = prefs();
        stored.prefUseAmPm = true;
        stored.prefUseHalo = true;
        stored.prefUseDecoration = true;
        stored.prefUseTheme = true;
        stored.savePreferences();
        // Preferences are saved before the widget is placed, so the first draw already uses the
        // 12-hour mode and all layers.
        setHour(21);
        View widget = placeClock();
        // At 21 in 12-hour mode, the separator slot of Num, Deco and Theme shows 12, while the
        // halo layer keeps 10.
        assertEquals(digits("hh:mm", "12"), shown(widget, "Num", 5));
        assertEquals(digits("hh:mm", "12"), shown(widget, "Deco", 5));
        assertEquals(digits("hh:mm", "12"), shown(widget, "Theme", 5));
        assertEquals(digits("hh:mm", "10"), shown(widget, "Halo", 5));

        setHour(9);
        WidgetClockPixelArtProvider.updateAppWidget(app());
        // At 9 the same slot shows 11; th2 is the colour prefix, since this test chooses no
        // colour.
        assertEquals("th2_num_11", image(widget, R.id.imageNum2));

        stored.prefShowAmPm = false;
        stored.savePreferences();
        WidgetClockPixelArtProvider.updateAppWidget(app());
        // With prefShowAmPm off, the separator falls back to 10 even though prefUseAmPm stays on.
        assertEquals("th2_num_10", image(widget, R.id.imageNum2));
    }

    @Test
    public void hideZeroHidesOnlyALeadingZero() {
        ClockPreferencesManager stored = prefs();
        stored.prefHideZero = true;
        stored.savePreferences();
        setHour(7);
        View widget = placeClock();
        // At 7 the hour reads 07, and slot 0 is GONE in every layer, not merely blank.
        for (int id : new int[] { R.id.imageNum0, R.id.imageHalo0, R.id.imageDeco0, R.id.imageTheme0 }) {
            assertEquals(View.GONE, widget.findViewById(id).getVisibility());
        }
        setHour(17);
        WidgetClockPixelArtProvider.updateAppWidget(app());
        // At 17 slot 0 must become visible again, so a redraw has to restore visibility as well as
        // hide it.
        assertEquals(View.VISIBLE, widget.findViewById(R.id.imageNum0).getVisibility());
    }

    @Test
    public void dateWidgetShowsDayMonthYearOrMonthDayYearInItsAlignment() {
        ClockPreferencesManager stored = prefs();
        stored.prefUseHalo = true;
        stored.prefUseDecoration = true;
        stored.prefSelectedDeco = 3;
        stored.prefDateVAlign = "top";
        stored.savePreferences();

        View widget = placeDate();
        // The date widget uses separator 13 and eight slots per layer.
        assertEquals(digits("dd-MM-yy", "13"), shown(widget, "Num", 8));
        assertEquals(digits("dd-MM-yy", "13"), shown(widget, "Halo", 8));
        assertEquals(digits("dd-MM-yy", "13"), shown(widget, "Deco", 8));
        // shown drops the prefix, so the chosen decoration 3 is checked on the full name of the
        // last slot.
        assertTrue(image(widget, R.id.imageDeco7).startsWith("decoration3_"));
        // prefDateVAlign top becomes TOP gravity on the root LinearLayout, which stays centred
        // horizontally.
        assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.TOP, ((LinearLayout) widget.findViewById(R.id.llayout)).getGravity());

        stored.prefUseDateUS = true;
        stored.prefUseHalo = false;
        stored.prefDateVAlign = "bottom";
        stored.savePreferences();
        // The clock provider's updateAppWidget also redraws the date widget, and the asserts below
        // depend on that.
        WidgetClockPixelArtProvider.updateAppWidget(app());
        // prefUseDateUS swaps the day and month pairs.
        assertEquals(digits("MM-dd-yy", "13"), shown(widget, "Num", 8));
        assertEquals(digits("MM-dd-yy", "13"), shown(widget, "Deco", 8));
        // With halo off, its slots are blank; slot 5 is the second separator.
        assertEquals("blank", image(widget, R.id.imageHalo5));
        assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, ((LinearLayout) widget.findViewById(R.id.llayout)).getGravity());
    }

    @Test
    public void timeTicksThroughTheRunningServiceRedrawBothWidgets() {
        View clock = placeClock();
        View date = placeDate();
        // The service is built from the intent that placing the clock started, then created and
        // started, so it handles ticks.
        ServiceController<WidgetClockUpdateService> service = Robolectric.buildService(
                WidgetClockUpdateService.class, shadowOf(app()).getNextStartedService()).create().startCommand(0, 1);
        ClockPreferencesManager stored = prefs();
        // The colour is saved after the service starts, so only a redraw on the tick can show
        // th30.
        stored.prefSelectedColor = 30;
        stored.savePreferences();

        app().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        idle();
        assertTrue(image(clock, R.id.imageNum4).startsWith("th30_"));
        // One tick redraws both kinds of widget.
        assertTrue(image(date, R.id.imageNum7).startsWith("th30_"));

        service.destroy();
        stored.prefSelectedColor = 31;
        stored.savePreferences();
        app().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        idle();
        // After destroy, a tick with colour 31 saved still leaves th30, so tick handling must end
        // with the service.
        assertTrue(image(clock, R.id.imageNum4).startsWith("th30_"));
    }

    @Test
    public void swatchTapOnTheSettingsScreenRedrawsThePlacedWidget() {
        View clock = placeClock();
        ((LinearLayout) Host.launch().findViewById(R.id.colorSelectLayout)).getChildAt(12).performClick();
        // Child 12 of the swatch row is colour 12; the tap alone, with no explicit redraw, must
        // update the placed widget.
        assertTrue(image(clock, R.id.imageNum1).startsWith("th12_"));
    }

    @Test
    public void serviceStopsOnlyWhenNoWidgetOfEitherKindIsLeft() {
        // AppWidgetProvider.onReceive routes ACTION_APPWIDGET_DISABLED to onDisabled; with no
        // widget placed, the service is stopped.
        new WidgetClockPixelArtProvider().onReceive(app(), new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        Intent stopped = shadowOf(app()).getNextStoppedService();
        assertEquals(WidgetClockUpdateService.class.getName(), stopped.getAction());

        // The stop above was already taken off the queue, so null below means this disable stopped
        // nothing while a date widget remains.
        placeDate();
        new WidgetClockPixelArtProvider().onReceive(app(), new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        assertNull(shadowOf(app()).getNextStoppedService());
    }

    @Test
    public void clockWidgetTapOpensTheChosenAppOrThisOne() {
        View clock = placeClock();
        // With no launch app stored, tapping a decoration slot opens WidgetLauncher.
        clock.findViewById(R.id.imageDeco2).performClick();
        assertEquals(WidgetLauncher.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

        SettingsScreenTest.installApp("org.example.alarm", "Alarm");
        // The choice is written straight to the default shared preferences, and the widget is
        // redrawn so the tap uses it.
        android.preference.PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putString("prefv3_launchAppOnClick", "org.example.alarm").commit();
        WidgetClockPixelArtProvider.updateAppWidget(app());
        clock.findViewById(R.id.imageDeco0).performClick();
        // An installed package is launched.
        assertEquals("org.example.alarm", shadowOf(app()).getNextStartedActivity().getComponent().getPackageName());

        android.preference.PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putString("prefv3_launchAppOnClick", "org.example.removed").commit();
        WidgetClockPixelArtProvider.updateAppWidget(app());
        clock.findViewById(R.id.imageDeco0).performClick();
        // A stored package that is not installed falls back to WidgetLauncher.
        assertEquals(WidgetLauncher.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }
}
