/*
 * Stand-in for Epson's ePOS2 SDK, which no registry serves: the error that its calls throw.
 */
package com.epson.epos2;

public class Epos2Exception extends Exception {

    public Epos2Exception(String message) {
        super(message);
    }
}
