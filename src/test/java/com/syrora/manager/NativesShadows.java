/*
 * Replaces the static methods of EpsonControllerNatives and SunmiControllerNatives under
 * Robolectric. Each call becomes one line of text, which is printed and kept in a list per
 * controller; tests compare those lists with the lines they expect.
 */
package com.syrora.manager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Takes the native Qt side's place: records and prints what the controllers hand to it.
 */
public class NativesShadows {

    @Implements(EpsonControllerNatives.class)
    public static class Epson {
        /**
         * Static, so it outlives each test; the test classes clear it themselves.
         */
        public static final List<String> calls = new ArrayList<>();

        @Implementation
        public static void didLookupPrinters(ArrayList<String> printerNamesList, ArrayList<String> printerAddressesList) {
            // ArrayList's toString gives lines such as Epson didLookupPrinters [TM-P20]
            // [BT:00:01:90:AA:BB:CC].
            record(calls, "Epson didLookupPrinters " + printerNamesList + " " + printerAddressesList);
        }

        @Implementation
        public static void didConnect(String devicename, String target) {
            record(calls, "Epson didConnect " + devicename + " " + target);
        }
    }

    @Implements(SunmiControllerNatives.class)
    public static class Sunmi {
        public static final List<String> calls = new ArrayList<>();

        @Implementation
        public static void didLookupPrinters(ArrayList<String> deviceNames, ArrayList<String> deviceAddresses) {
            record(calls, "Sunmi didLookupPrinters " + deviceNames + " " + deviceAddresses);
        }

        @Implementation
        public static void didConnect(String deviceName, String deviceAddress) {
            record(calls, "Sunmi didConnect " + deviceName + " " + deviceAddress);
        }
    }

    /**
     * Synchronized because callbacks can come from worker threads, such as a connectPrinter run on
     * its own thread, and ArrayList is not thread-safe.
     */
    private static synchronized void record(List<String> calls, String call) {
        System.out.println("native side got: " + call);
        calls.add(call);
    }
}
