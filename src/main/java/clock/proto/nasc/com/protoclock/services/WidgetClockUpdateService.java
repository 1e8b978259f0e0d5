package clock.proto.nasc.com.protoclock.services;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import clock.proto.nasc.com.protoclock.WidgetReceiver;

/**
 * Runs while a clock or date widget exists. ACTION_TIME_TICK reaches only receivers registered at
 * run time, so the service keeps a WidgetReceiver registered for it, and each minute both widgets
 * are redrawn.
 */
public class WidgetClockUpdateService extends Service
{
    private WidgetReceiver mReceiver;

    @Override
    public void onCreate()
    {
        super.onCreate();
        mReceiver = new WidgetReceiver();
        registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
    }

    @Override
    public void onDestroy()
    {
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
}
