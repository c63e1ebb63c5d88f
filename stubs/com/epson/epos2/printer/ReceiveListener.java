/*
 * Stand-in for Epson's ePOS2 SDK, which no registry serves: told of the printer's answer to a job.
 */
package com.epson.epos2.printer;

public interface ReceiveListener {

    void onPtrReceive(Printer printerObj, int code, PrinterStatusInfo status, String printJobId);
}
