package com.teltazo.driver.support.mqtt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.MqttChannelManager;
import unnamed.NetworkMonitor;

/**
 * On a connectivity change with the network up, connects MQTT again with the stored account.
 */
public class MQTTBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (NetworkMonitor.getInstance().isNetworkAvailable()) {
            MqttChannelManager.autoConnect();
        }
    }
}
