// Stand-in for Google Play services' MessageApi: a message goes to the running listener service
// of that node id, which gets it in onMessageReceived; an unknown node or a client that is not
// connected fails.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class MessageApi {
    public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId, String path,
            byte[] data) {
        boolean sent = false;
        for (WearableListenerService service : WearableListenerService.RUNNING) {
            if (client.isConnected() && service.getNode().getId().equals(nodeId)) {
                service.onMessageReceived(new MessageEvent(path, data));
                sent = true;
            }
        }
        return new PendingResult<SendMessageResult>(new SendMessageResult(new Status(sent)));
    }

    public static class SendMessageResult {
        private final Status mStatus;

        SendMessageResult(Status status) {
            mStatus = status;
        }

        public Status getStatus() {
            return mStatus;
        }
    }
}
