package clock.proto.nasc.com.protoclock;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

/**
 * Watch side of the data layer: each settings message from the phone is sent on inside the app
 * as a local broadcast, which both watch faces listen for.
 */
public class DataLayerListenerService extends WearableListenerService
{
    private static final String MESSAGE_RECEIVED_PATH = "/pixelartclockmessages";

    @Override
    public void onMessageReceived(MessageEvent messageEvent)
    {
        if (messageEvent.getPath().equals(MESSAGE_RECEIVED_PATH)) {
            Intent messageIntent = new Intent("message-forwarded-from-data-layer");
            messageIntent.putExtra("message", new String(messageEvent.getData()));
            LocalBroadcastManager.getInstance(this).sendBroadcast(messageIntent);
        }
    }
}
