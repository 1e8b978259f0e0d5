/*
 * Brings up every screen of the app in turn, in this order: the settings activity, a clock widget
 * and a date widget, the watch face service's engine, and the watch face activity. Each screen is
 * saved through save. Creating the widgets leads to a start request for the update service. That
 * request is used to build and start the service, so the widgets are drawn as the minute updates
 * leave them.
 */
package clock.proto.nasc.com.protoclock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import clock.proto.nasc.com.protoclock.services.WidgetClockUpdateService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start: Robolectric is the host. It launches the app as the system would and writes a
 * picture of each screen to target/screens/. Run by README's run command; it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        WidgetLauncher launcher = Robolectric.buildActivity(WidgetLauncher.class, launch).setup().get();
        idle();
        save("settings", launcher.getWindow().getDecorView());

        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        int clockId = shadowOf(manager).createWidget(WidgetClockPixelArtProvider.class, R.layout.widget_time_layout);
        int dateId = shadowOf(manager).createWidget(WidgetDatePixelArtProvider.class, R.layout.widget_date_layout);
        // The intent the app asked to start when the widgets were created is used to build
        // WidgetClockUpdateService, so the service is started the way the system would start it.
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(WidgetClockUpdateService.class, started).create().startCommand(0, 1);
        idle();
        save("clock_widget", shadowOf(manager).getViewFor(clockId));
        save("date_widget", shadowOf(manager).getViewFor(dateId));

        Robolectric.buildService(DataLayerListenerService.class).create();
        PixelClockWatchFaceService face = Robolectric.buildService(PixelClockWatchFaceService.class).create().get();
        // The engine is made visible before it draws. It then draws into a 320 by 320 bitmap,
        // which is saved as it is.
        face.getEngine().setVisible(true);
        save("watch_face", face.getEngine().draw(Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888)));

        ClockWatchFace watchActivity = Robolectric.buildActivity(ClockWatchFace.class).setup().get();
        idle();
        save("watch_face_activity", watchActivity.getWindow().getDecorView());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void save(String name, View view) throws IOException {
        // Widget views from the shadow manager are not attached to any window and have zero width.
        // They are measured at exactly 320 by 80 and laid out. Views that come from activity
        // windows keep their own size.
        if (view.getWidth() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        save(name, bitmap);
    }

    private static void save(String name, Bitmap bitmap) throws IOException {
        File file = new File("target/screens", name + ".png");
        // mkdirs creates target/screens on the first run. Each absolute path is printed so the run
        // shows where every picture went.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(file.getAbsolutePath());
    }
}
