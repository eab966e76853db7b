/*
 * Delivers a game message as a broadcast for games that listen with an ordinary receiver.
 */
package com.tencent.estv.livesdk.gameproc.gamecaller;

import android.content.Context;
import android.content.Intent;

import com.tencent.estv.livesdk.service.ESTPluginStarter;

/**
 * For games written for Android directly: the message is broadcast inside the app with the action
 * ACTION_GAME_CALL and the message in the extra "data".
 */
public class AndroidCaller implements IGameCaller {

    public static final String ACTION_GAME_CALL = "com.tencent.estv.action.GAME_CALL";

    @Override
    public void call(String message) {
        Context context = ESTPluginStarter.getInstance().getContext();
        Intent intent = new Intent(ACTION_GAME_CALL);
        // Setting the package limits delivery to receivers in this app, so other apps do not get
        // the message.
        intent.setPackage(context.getPackageName());
        intent.putExtra("data", message);
        context.sendBroadcast(intent);
    }
}
