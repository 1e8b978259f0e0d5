package clock.proto.nasc.com.protoclock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import lib.nasc.com.nasclib.ClockPreferencesManager;

/** What the tests share: the system's starts and looks at what the app shows. */
final class Host {
    private Host() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the settings screen from the app's launcher intent, as a launcher does. */
    static WidgetLauncher launch() {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        WidgetLauncher activity = Robolectric.buildActivity(WidgetLauncher.class, launch).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for work sent from other threads. */
    static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        return condition.getAsBoolean();
    }

    static ClockPreferencesManager prefs() {
        return new ClockPreferencesManager(app());
    }

    /** The name of the drawable resource that an image view shows, such as "th2_num_5". */
    static String image(View root, int id) {
        ImageView view = (ImageView) root.findViewById(id);
        return app().getResources().getResourceEntryName(shadowOf(view.getDrawable()).getCreatedFromResId());
    }

    /** Picks the default time zone that makes the local hour the given one (0 to 23). */
    static void setHour(int hour) {
        int utcHour = (int) (System.currentTimeMillis() / 3600000L % 24);
        int offset = Math.floorMod(hour - utcHour, 24);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset > 14 ? offset - 24 : offset)));
    }
}
