/*
 * Stand-in for Epson's ePOS2 SDK, which no registry serves. It reaches network printers alone: a
 * TCP:host[:port] target (port 9100 when none is given) gets a TCP connection; there is no Bluetooth or
 * USB transport here.
 */
package com.epson.epos2.printer;

import android.content.Context;

import com.epson.epos2.Epos2Exception;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class Printer {

    public static final int TM_M10 = 0;
    public static final int TM_M30 = 1;
    public static final int TM_P20 = 2;
    public static final int TM_P60 = 3;
    public static final int TM_P60II = 4;
    public static final int TM_P80 = 5;
    public static final int TM_T20 = 6;
    public static final int TM_T60 = 7;
    public static final int TM_T70 = 8;
    public static final int TM_T81 = 9;
    public static final int TM_T82 = 10;
    public static final int TM_T83 = 11;
    public static final int TM_T88 = 12;
    public static final int TM_T90 = 13;
    public static final int TM_T90KP = 14;
    public static final int TM_U220 = 15;
    public static final int TM_U330 = 16;
    public static final int TM_L90 = 17;
    public static final int TM_H6000 = 18;

    public static final int MODEL_ANK = 0;

    public static final int PARAM_DEFAULT = -2;

    private final ByteArrayOutputStream commands = new ByteArrayOutputStream();
    private ReceiveListener receiveListener;
    private Socket socket;

    /** Series up to 22 are known; 22, the TM-m30II, has no constant here. */
    public Printer(int series, int lang, Context context) throws Epos2Exception {
        if (series < 0 || series > 22 || lang != MODEL_ANK) throw new Epos2Exception("unknown series or language");
    }

    public void setReceiveEventListener(ReceiveListener listener) {
        receiveListener = listener;
    }

    public void connect(String target, int timeout) throws Epos2Exception {
        if (!target.startsWith("TCP:")) throw new Epos2Exception("no transport for " + target);
        String address = target.substring(4);
        int colon = address.lastIndexOf(':');
        try {
            socket = new Socket();
            socket.connect(colon < 0 ? new InetSocketAddress(address, 9100)
                    : new InetSocketAddress(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1))),
                    timeout == PARAM_DEFAULT ? 15000 : timeout);
        } catch (IOException | IllegalArgumentException e) {
            socket = null;
            throw new Epos2Exception("cannot connect to " + target + ": " + e.getMessage());
        }
    }

    public void addCommand(byte[] data) throws Epos2Exception {
        commands.write(data, 0, data.length);
    }

    /**
     * Empty here; in the ePOS2 SDK, beginTransaction reserves the printer for this app until
     * endTransaction.
     */
    public void beginTransaction() throws Epos2Exception {
    }

    /** Writes every gathered byte, then hands the printer's answer on: 0 when all were written, 1 when not. */
    public void sendData(int timeout) throws Epos2Exception {
        int code = 1;
        try {
            if (socket != null) {
                commands.writeTo(socket.getOutputStream());
                code = 0;
            }
        } catch (IOException e) {
        }
        // Here the answer comes synchronously on the calling thread before sendData returns, and
        // the timeout is ignored; the SDK's sendData returns at once and reports through
        // onPtrReceive later, from another thread.
        if (receiveListener != null) receiveListener.onPtrReceive(this, code, new PrinterStatusInfo(), null);
    }

    public void endTransaction() throws Epos2Exception {
    }

    public void clearCommandBuffer() throws Epos2Exception {
        commands.reset();
    }

    public void disconnect() throws Epos2Exception {
        try {
            if (socket != null) socket.close();
        } catch (IOException e) {
            throw new Epos2Exception("cannot disconnect: " + e.getMessage());
        } finally {
            socket = null;
        }
    }
}
