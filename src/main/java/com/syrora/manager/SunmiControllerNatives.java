/*
 * Declares native callbacks through which the controller reports discovered printers and completed
 * connections.
 */
package com.syrora.manager;

import java.util.ArrayList;

class SunmiControllerNatives
{
    public static native void didLookupPrinters(ArrayList<String> deviceNames, ArrayList<String> deviceAddresses);
    public static native void didConnect(String deviceName, String deviceAddress);
}
