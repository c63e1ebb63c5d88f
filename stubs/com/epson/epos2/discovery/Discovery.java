/*
 * Stand-in for Epson's ePOS2 SDK, which no registry serves. The printers that are present come from the
 * system property epos2.printers: name=target pairs separated by commas, for example
 * TM-T20II=TCP:127.0.0.1:9100,TM-P20=BT:00:01:90:AA:BB:CC.
 */
package com.epson.epos2.discovery;

import android.content.Context;

import com.epson.epos2.Epos2Exception;

public class Discovery {

    /** The target prefix of each port type of FilterOption; type 0 lets every target through. */
    private static final String[] PORT_PREFIXES = {"", "TCP:", "BT:", "USB:"};

    private static boolean running = false;

    public static synchronized void start(Context context, FilterOption filter, DiscoveryListener listener) throws Epos2Exception {
        if (running) throw new Epos2Exception("a discovery is already running");
        running = true;
        for (String printer : System.getProperty("epos2.printers", "").split(",")) {
            int split = printer.indexOf('=');
            if (split < 0) continue;
            DeviceInfo info = new DeviceInfo(printer.substring(0, split).trim(), printer.substring(split + 1).trim());
            if (info.getTarget().startsWith(PORT_PREFIXES[filter.portType])) listener.onDiscovery(info);
        }
    }

    public static synchronized void stop() throws Epos2Exception {
        running = false;
    }
}
