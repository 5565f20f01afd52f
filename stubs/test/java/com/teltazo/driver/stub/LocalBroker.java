// Starts a real MQTT broker (Moquette) in-process on this machine, at the address of mqtt.server in
// settings.properties: the broker that the backend stand-in hands out in the user's MQTT account.
package com.teltazo.driver.stub;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Properties;

public class LocalBroker {
    private final Server server = new Server();

    public static LocalBroker start() throws IOException {
        Properties settings = new Properties();
        try (InputStream in = LocalBroker.class.getClassLoader().getResourceAsStream("settings.properties")) {
            settings.load(in);
        }
        URI address = URI.create(settings.getProperty("mqtt.server"));
        Properties config = new Properties();
        config.setProperty("host", address.getHost());
        config.setProperty("port", String.valueOf(address.getPort()));
        config.setProperty("websocket_port", "disabled");
        config.setProperty("allow_anonymous", "true");
        config.setProperty("persistence_enabled", "false");
        LocalBroker broker = new LocalBroker();
        broker.server.startServer(new MemoryConfig(config));
        return broker;
    }

    public void stop() {
        server.stopServer();
    }
}
