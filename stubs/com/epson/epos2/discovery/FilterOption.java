/*
 * Stand-in for Epson's ePOS2 SDK, which no registry serves: which printers a discovery reports.
 */
package com.epson.epos2.discovery;

public class FilterOption {

    /** 0 all, 1 TCP, 2 Bluetooth, 3 USB. */
    int portType = 0;

    /** Every printer that this stand-in knows is an Epson printer, so the device filters let all through. */
    public void setDeviceType(int deviceType) {
    }

    public void setEpsonFilter(int epsonFilter) {
    }

    public void setPortType(int portType) {
        this.portType = portType;
    }
}
