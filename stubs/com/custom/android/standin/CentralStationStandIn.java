package com.custom.android.standin;

import com.custom.android.terminal.communication.SocketCommHash;
import com.custom.android.terminal.communication.SocketCommServer;
import com.custom.android.terminal.dao.TerminalUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Arrays;

import unnamed.Packet;

/**
 * Stand-in for the central station, the POS back office the app reaches over TCP (MyContext.CENTRAL_STATION_IP, port
 * 1789), which is not in this project: the project's own SocketCommServer bound on 127.0.0.1, answering through
 * CentralStationCallback from a catalogue file (stubs/standin-catalogue.json). The app's client always dials port
 * 1789 (SocketCommClient), so that is the port the app can reach; the station IP is device option 1.
 */
public class CentralStationStandIn extends SocketCommServer {
    public static final int DEFAULT_PORT = 1789;
    public static final String DEFAULT_CATALOGUE = "stubs/standin-catalogue.json";

    /** What the station answers from and what it has received. */
    public final CentralStationCallback station;
    private ServerSocket listener;

    public CentralStationStandIn(String catalogueFile) throws IOException {
        station = new CentralStationCallback(Catalogue.load(catalogueFile));
        BindCallback(station);
    }

    /** Binds 127.0.0.1:port (fails here if it can't) and starts serving. */
    public static CentralStationStandIn start(int port, String catalogueFile) throws IOException {
        CentralStationStandIn s = new CentralStationStandIn(catalogueFile);
        s.listener = new ServerSocket();
        s.listener.setReuseAddress(true);
        s.listener.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), BACKLOG);
        s.StartReceiver();
        return s;
    }

    public void stop() {
        StopReceiver();
        try {
            listener.close();
        } catch (IOException e) {
        }
    }

    /** The listen loop takes the socket bound in start instead of 0.0.0.0:1789. */
    @Override
    public ServerSocket CreateListenSocket() {
        return listener;
    }

    /** Notes the terminal (MAC of the info address) that sends each request, for table locks. */
    @Override
    public String getFilename(Packet bufp, byte[] addr_buf, SocketCommHash socket_comm_hash) {
        String name = super.getFilename(bufp, addr_buf, socket_comm_hash);
        station.requester = TerminalUtils.byteArrayToHexString(Arrays.copyOf(addr_buf, 6));
        return name;
    }

    /** No session trace: android.util.Log is not there when this runs on a plain JVM. */
    @Override
    public void printf_debug(String str) {
    }

    /** Arguments: port (default 1789), catalogue file (default stubs/standin-catalogue.json). */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        CentralStationStandIn s = start(port, args.length > 1 ? args[1] : DEFAULT_CATALOGUE);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("Central station stand-in on 127.0.0.1:" + port);
        s.frameThread.join();
    }
}
