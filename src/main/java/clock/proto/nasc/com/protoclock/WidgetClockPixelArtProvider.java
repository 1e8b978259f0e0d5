/*
 * Home-screen clock widget provider that keeps WidgetClockUpdateService running while clock or
 * date widgets exist. Each callback stores its context in mContext, which handleIntent and
 * updateWidget later read, so those two run only after such a callback. Enabling or updating
 * starts the service; disabling stops it only when no clock or date widgets remain. A time-tick
 * broadcast goes through onReceive into onUpdate, which redraws through UpdateTimer.run and
 * restarts the service.
 */
package clock.proto.nasc.com.protoclock;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import clock.proto.nasc.com.protoclock.services.WidgetClockUpdateService;

import lib.nasc.com.nasclib.Constants;

public class WidgetClockPixelArtProvider extends AppWidgetProvider
{
    private static final String TAG = "WidgetClockPixelArtProvider";
    private Context mContext;
    private Handler handler;
    /**
     * Created on first use in updateWidget and reused by later updates on the same provider
     * instance.
     */
    private UpdateTimer mUpdateHandler = null;

    @Override
    public void onDeleted(Context context, int[] appWidgetIds)
    {
        Constants.log(getClass().getSimpleName() + "::onDeleted");
        mContext = context;
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context)
    {
        Constants.log(getClass().getSimpleName() + "::onDisabled");
        mContext = context;
        stopClockService(context);
        super.onDisabled(context);
    }

    protected void startClockService(Context context)
    {
        mContext = context;
        // The intent is named by the service's class-name action and limited to this app's
        // package.
        context.startService(new Intent(WidgetClockUpdateService.class.getName()).setPackage(context.getPackageName()));
    }

    protected void stopClockService(Context context)
    {
        mContext = context;
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(mContext); // gets an AppWidgetManager instance
        int[] allWidgetIdsForClock = appWidgetManager.getAppWidgetIds(new ComponentName(mContext, WidgetClockPixelArtProvider.class.getName()));
        int[] allWidgetIdsForDate = appWidgetManager.getAppWidgetIds(new ComponentName(mContext, WidgetDatePixelArtProvider.class.getName()));
        // Counts both widget kinds because they share the service: with 0 clock and 1 date widget
        // the sum is 1 and the service keeps running, and it stops only when the sum is 0.
        int sizeCount = allWidgetIdsForClock.length + allWidgetIdsForDate.length;
        if (sizeCount <= 0) {
            context.stopService(new Intent(WidgetClockUpdateService.class.getName()).setPackage(context.getPackageName()));
        }
    }

    @Override
    public void onEnabled(Context context)
    {
        Constants.log(getClass().getSimpleName() + "::onEnabled");
        mContext = context;
        startClockService(context);
        Toast.makeText(context, context.getString(R.string.widgetEnable), Toast.LENGTH_LONG).show();
        super.onEnabled(context);
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Constants.log(getClass().getSimpleName() + "::onReceive: " + intent.getAction());
        mContext = context;
        // super runs first, so the standard widget callbacks such as onUpdate and onEnabled fire
        // before the tick check below.
        super.onReceive(context, intent);
        handleIntent(intent);
    }

    protected void handleIntent(Intent intent)
    {
        Constants.log(getClass().getSimpleName() + "::handleIntent::action(" + intent.getAction() + ")");
        if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
            AppWidgetManager mgr = AppWidgetManager.getInstance(mContext);
            int[] allWidgetIds = mgr.getAppWidgetIds(new ComponentName(mContext, WidgetClockPixelArtProvider.class.getName()));
            // Goes through onUpdate, so every tick both redraws and starts the service again.
            onUpdate(mContext, mgr, allWidgetIds);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
        Constants.log(getClass().getSimpleName() + "::onUpdate. " + appWidgetIds.length);
        updateWidget();
        // Starting an already running service does not create a second one; it delivers another
        // start request to it.
        startClockService(context);
    }

    private void updateWidget()
    {
        if (mUpdateHandler == null) {
            // handler is never assigned in this class, so UpdateTimer receives null here, as in
            // updateAppWidget.
            mUpdateHandler = new UpdateTimer(handler, mContext);
        }
        mUpdateHandler.run();
    }

    /**
     * Static path for callers that have no provider instance: it builds a new UpdateTimer with a
     * null handler on every call.
     */
    protected static void updateAppWidget(Context context)
    {
        UpdateTimer mUpdateHandler = new UpdateTimer(null, context);
        mUpdateHandler.run();
    }
}
