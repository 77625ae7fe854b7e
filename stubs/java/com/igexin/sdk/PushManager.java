// Stand-in for the Getui push SDK's PushManager (com.igexin.sdk, a cloud push service, not rebuilt):
// initialize() registers this device and gives it a client id (kept in the app's preferences, the same on
// every start); getClientid() answers it, null before initialize(). deliverPayload() hands a pass-through
// message to the app as the push service does: a broadcast "cn.daltara.office.PUSH_PAYLOAD" to the app's
// own receiver (cn.daltara.receiver.PushDemoReceiver) with extras "action" (int) and "payload" (byte[]).
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {

    public static final String ACTION_PAYLOAD = "cn.daltara.office.PUSH_PAYLOAD";
    /** The "action" extra of a pass-through message. */
    public static final int ACTION_GET_MSG_DATA = 1;

    private static final PushManager INSTANCE = new PushManager();
    private String clientId;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public synchronized void initialize(Context context, Class<?> userPushService) {
        SharedPreferences sp = context.getSharedPreferences("push_service", Context.MODE_PRIVATE);
        clientId = sp.getString("clientid", null);
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("clientid", clientId).commit();
        }
    }

    public synchronized String getClientid(Context context) {
        return clientId;
    }

    /** Delivers a pass-through message to the app's push receiver. */
    public static void deliverPayload(Context context, byte[] payload) {
        Intent intent = new Intent(ACTION_PAYLOAD);
        intent.setPackage(context.getPackageName());
        intent.putExtra("action", ACTION_GET_MSG_DATA);
        intent.putExtra("payload", payload);
        context.sendBroadcast(intent);
    }
}
