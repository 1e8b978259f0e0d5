// Stand-in for Google Play services' WearableListenerService: while it runs it is a node of the
// in-process data layer of stubs/, and MessageApi hands it the messages sent to that node.
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WearableListenerService extends Service {
    static final List<WearableListenerService> RUNNING = new CopyOnWriteArrayList<WearableListenerService>();

    private final Node mNode = new Node(Integer.toHexString(System.identityHashCode(this)),
            getClass().getSimpleName());

    @Override
    public void onCreate() {
        super.onCreate();
        RUNNING.add(this);
    }

    @Override
    public void onDestroy() {
        RUNNING.remove(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    Node getNode() {
        return mNode;
    }

    public void onMessageReceived(MessageEvent messageEvent) {
    }
}
