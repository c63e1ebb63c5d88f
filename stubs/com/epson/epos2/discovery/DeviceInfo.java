/*
 * Stand-in for Epson's ePOS2 SDK, which no registry serves: one printer that a discovery found.
 */
package com.epson.epos2.discovery;

public class DeviceInfo {

    private final String deviceName;
    private final String target;

    DeviceInfo(String deviceName, String target) {
        this.deviceName = deviceName;
        this.target = target;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getTarget() {
        return target;
    }
}
