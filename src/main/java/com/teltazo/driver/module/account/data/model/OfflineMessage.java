package com.teltazo.driver.module.account.data.model;

import com.teltazo.driver.support.mqtt.MQTTProtocol;

import java.util.List;

/**
 * The messages that arrived while the MQTT channel was offline.
 */
public class OfflineMessage {
    public List<MQTTProtocol.Message> messages;
}
