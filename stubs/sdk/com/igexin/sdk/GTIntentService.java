package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import java.nio.charset.Charset;

/**
 * Stand-in for the Getui (个推) push SDK's {@code com.igexin.sdk.GTIntentService}, the service
 * base class the app extends to receive pushes. Here a transmit (透传) message is delivered by
 * starting the service with an Intent that carries it:
 * <ul>
 * <li>{@link #EXTRA_PAYLOAD} ("payload"): the message, a {@code byte[]} or a String (UTF-8);</li>
 * <li>{@link #EXTRA_TASK_ID} ("taskid") and {@link #EXTRA_MESSAGE_ID} ("messageid"): optional
 * Strings.</li>
 * </ul>
 * The message reaches {@link #onReceiveMessageData} on the thread that starts the service (the
 * main thread), and the service then stops itself. An Intent without a payload is ignored. The
 * other callbacks are those of the real SDK; this stand-in has no connection, client id or
 * commands, so it never calls them.
 */
public abstract class GTIntentService extends Service {
    public static final String EXTRA_PAYLOAD = "payload";
    public static final String EXTRA_TASK_ID = "taskid";
    public static final String EXTRA_MESSAGE_ID = "messageid";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extras = intent != null ? intent.getExtras() : null;
        byte[] payload = extras != null ? toBytes(extras.get(EXTRA_PAYLOAD)) : null;
        if (payload != null) {
            onReceiveMessageData(this, new GTTransmitMessage(extras.getString(EXTRA_TASK_ID),
                    extras.getString(EXTRA_MESSAGE_ID), payload));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private static byte[] toBytes(Object payload) {
        if (payload instanceof byte[]) {
            return (byte[]) payload;
        }
        if (payload instanceof String) {
            return ((String) payload).getBytes(Charset.forName("UTF-8"));
        }
        return null;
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
