/*
 * Home-screen date widget provider, paired with the clock widget provider, which shares
 * WidgetClockUpdateService with it. Each callback stores its context in mContext for handleIntent
 * and updateWidget. Enabling or updating starts the service, and disabling stops it only when
 * neither clock nor date widgets remain. A time tick looks up this provider's own widget ids, then
 * redraws through onUpdate and UpdateTimer.run. Unlike the clock provider, it has no static update
 * entry point.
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

public class WidgetDatePixelArtProvider extends AppWidgetProvider
{
    private static final String TAG = "WidgetDatePixelArtProvider";
    private Context mContext;
    private Handler handler;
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
        context.startService(new Intent(WidgetClockUpdateService.class.getName()).setPackage(context.getPackageName()));
    }

    protected void stopClockService(Context context)
    {
        mContext = context;
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(mContext); // gets an AppWidgetManager instance
        int[] allWidgetIdsForClock = appWidgetManager.getAppWidgetIds(new ComponentName(mContext, WidgetClockPixelArtProvider.class.getName()));
        // Summing both kinds keeps the service alive for remaining clock widgets after the last
        // date widget is removed; for example, 2 clock and 0 date widgets sum to 2, so nothing is
        // stopped.
        int[] allWidgetIdsForDate = appWidgetManager.getAppWidgetIds(new ComponentName(mContext, WidgetDatePixelArtProvider.class.getName()));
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
        // The base class dispatches the standard widget broadcasts before this class checks for a
        // time tick.
        super.onReceive(context, intent);
        handleIntent(intent);
    }

    protected void handleIntent(Intent intent)
    {
        Constants.log(getClass().getSimpleName() + "::handleIntent::action(" + intent.getAction() + ")");
        if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
            AppWidgetManager mgr = AppWidgetManager.getInstance(mContext);
            // Only date widget ids are fetched here; the clock provider fetches its own ids when
            // it gets the tick.
            int[] allWidgetIds = mgr.getAppWidgetIds(new ComponentName(mContext, WidgetDatePixelArtProvider.class.getName()));
            onUpdate(mContext, mgr, allWidgetIds);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
        Constants.log(getClass().getSimpleName() + "::onUpdate. " + appWidgetIds.length);
        updateWidget();
        // Each update also sends a start request, so the service is started again even if it was
        // stopped.
        startClockService(context);
    }

    private void updateWidget()
    {
        if (mUpdateHandler == null) {
            // Built once per provider instance with the context stored most recently; handler
            // stays null.
            mUpdateHandler = new UpdateTimer(handler, mContext);
        }
        mUpdateHandler.run();
    }
}
