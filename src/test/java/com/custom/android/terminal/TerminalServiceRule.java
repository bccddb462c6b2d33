package com.custom.android.terminal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.custom.android.kmon.communication.SocketCommClientKMon;
import com.custom.android.kmon.dao.Message;
import com.google.gson.Gson;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Runs TerminalClientService (spooler and kitchen-monitor listener) as the system would on the intent the app
 * started it with, stops it after the test, and plays the kitchen monitor with the project's own client.
 */
public class TerminalServiceRule extends ExternalResource {
    private ServiceController<TerminalClientService> service;

    /** Call after the app's start: Robolectric only records the intent of startService. */
    public void startAsTheSystemDoes() {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(TerminalClientService.class.getName(), started.getComponent().getClassName());
        service = Robolectric.buildService(TerminalClientService.class, started).create().startCommand(0, 1);
    }

    /** Sends one message as the kitchen monitor does, to the app's listener on 127.0.0.1:1792; returns the reply. */
    public static String fromKitchenMonitor(Message message) {
        SocketCommClientKMon monitor = new SocketCommClientKMon(1792);
        monitor.StartClientReqRespSync("127.0.0.1", new Gson().toJson(message), 10000, 1);
        assertEquals(0, monitor.GetOperationResult());
        return monitor.GetOperationResponse().GetResponse();
    }

    @Override
    protected void after() {
        if (service != null)
            service.destroy();
        // The manager is a process-wide singleton that keeps the first context it is given.
        TerminalClientManager.instance = null;
        TerminalClientManager.main_context = null;
    }
}
