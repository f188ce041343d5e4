package com.prideria.dssd.core;

import com.prideria.dssd.core.utils.ApiEndPoint;

import java.nio.file.Paths;

import stubserver.FleetServer;

/** Starts the stand-in server from stubs/ once and points the app's server setting at it. */
public final class StandInServer {

    private StandInServer() {
    }

    public static synchronized String start() throws Exception {
        String server = System.getProperty(ApiEndPoint.SERVER_SETTING);
        if (server == null) {
            FleetServer fleet = FleetServer.start(0, Paths.get("stubs/server/fleet-data.txt"));
            server = "http://127.0.0.1:" + fleet.port();
            System.setProperty(ApiEndPoint.SERVER_SETTING, server);
        }
        return server;
    }
}
