/*
 * Broadcast receiver that redraws through UpdateTimer.run on each time-tick broadcast and only
 * logs other actions.
 */
package clock.proto.nasc.com.protoclock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

public class WidgetReceiver extends BroadcastReceiver
{
    static final String TAG = "WidgetReceiver";
    private Handler handler;
    private UpdateTimer timer = null;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // The timer keeps the context of the first broadcast this instance receives, and its
        // handler argument is always null.
        if (timer == null) timer = new UpdateTimer(handler, context);

        // compareTo returning 0 means the action string equals ACTION_TIME_TICK.
        if (intent.getAction().compareTo(Intent.ACTION_TIME_TICK) == 0) {
            Log.v(TAG, "WidgetReceiver.onReceive(ACTION_TIME_TICK)");
            timer.run();
        } else {
            Log.v(TAG, "WidgetReceiver.onReceive(" + intent.getAction() + ")");
        }
    }
}
