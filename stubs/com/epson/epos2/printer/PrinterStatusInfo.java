/*
 * Stand-in for Epson's ePOS2 SDK, which no registry serves: the printer's status that comes with its answer.
 * Nothing here reads it.
 */
package com.epson.epos2.printer;

public class PrinterStatusInfo {
}
