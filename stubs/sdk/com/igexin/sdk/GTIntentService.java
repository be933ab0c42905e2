package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the Getui (个推) push SDK's GTIntentService, the service the app extends to receive
 * pushes. A transmit (透传) message is delivered by starting the service with the String extra
 * "payload"; it reaches onReceiveMessageData on the main thread, then the service stops. There is
 * no connection, client id or command here, so the other callbacks are never called.
 */
public abstract class GTIntentService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String payload = intent != null ? intent.getStringExtra("payload") : null;
        if (payload != null) {
            onReceiveMessageData(this, new GTTransmitMessage(payload.getBytes(StandardCharsets.UTF_8)));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public abstract void onReceiveServicePid(Context context, int pid);

    public abstract void onReceiveClientId(Context context, String clientid);

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);

    public abstract void onReceiveOnlineState(Context context, boolean online);

    public abstract void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage);
}
