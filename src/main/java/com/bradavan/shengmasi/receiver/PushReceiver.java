package com.bradavan.shengmasi.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bradavan.shengmasi.app.App;
import com.bradavan.shengmasi.model.db.User;

/**
 * Receives the pushed messages (declared in the manifest for cn.jpush.android.intent.MESSAGE_RECEIVED).
 * A message for the signed-in user marks it unread, saves it and tells MainActivity to show the red
 * dot through "action_update_red_dot".
 */
public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        User user = App.getInstance().getCurrentUser();
        if (user == null) {
            return;
        }
        user.have_unread_msg = true;
        user.save();
        context.sendBroadcast(new Intent("action_update_red_dot"));
    }
}
