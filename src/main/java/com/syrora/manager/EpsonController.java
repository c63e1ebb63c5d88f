/*
 * Drives receipt printers through the ePOS2 library for a Qt app, keeping all state in static
 * fields. startDiscovery searches for 10 seconds and hands the found names and addresses to native
 * code. connectPrinter matches an address against those finds and builds a Printer for the model.
 * sendToIO queues byte chunks, one thread per chunk, and the thread that brings the run count up
 * to the queued count connects and sends the whole buffer. The printer's receive callback then
 * calls disconnectPrinter, which resets the queue and lets blocked senders go on.
 */
package com.syrora.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.epson.epos2.Epos2Exception;
import com.epson.epos2.discovery.DeviceInfo;
import com.epson.epos2.discovery.Discovery;
import com.epson.epos2.discovery.DiscoveryListener;
import com.epson.epos2.discovery.FilterOption;
import com.epson.epos2.printer.Printer;
import com.epson.epos2.printer.PrinterStatusInfo;
import com.epson.epos2.printer.ReceiveListener;

import java.util.ArrayList;

import org.qtproject.qt5.android.bindings.QtActivity;

public class EpsonController extends QtActivity {

    /**
     * Used to start discovery and to build each Printer, so setContext must run before either.
     */
    public static Context mContext = null;

    /**
     * Main-looper handler created by startDiscovery; both listeners post to it, so discovery must
     * have run before any callback arrives.
     */
    public static Handler UIHandler;

    public static FilterOption mFilterOption = null;
    /**
     * Parallel lists filled at one index per discovery callback; null until the first
     * startDiscovery.
     */
    public static ArrayList<String> mPrinterNamesList = null;
    public static ArrayList<String> mPrinterAddressesList = null;
    public static ArrayList<DeviceInfo> mPrintersInfoList = null;

    public static Printer mPrinter = null;

    public static String selectedPrinterAddress = "";
    public static DeviceInfo selectedPrinterInfo = null;
    public static String deviceName = "";

    /**
     * Bytes gathered from sendToIO since the last reset; last counts queued chunks and current
     * counts tasks that have reached printData.
     */
    public static byte[] textData = new byte[]{};
    public static int last = 0;
    public static int current = 0;

    /**
     * Set while connectPrinter polls; cleared by onDiscoveryStop, a failed start or closePrinter.
     */
    public static boolean waiting = false;
    public static boolean isPrinting = false;

    /**
     * isBusy guards the buffer, the counters and isPrinting, and carries the wait for isPrinting
     * to clear; tickTack spaces out send tasks.
     */
    public static Object isBusy = new Object();
    public static Object tickTack = new Object();

    public static void setContext(Context context) {
        mContext = context;
        // Drops any queued job and printer before the selection, so a new context starts from
        // nothing.
        disconnectPrinter();
        closePrinter();
    }

    /**
     * Replaces the result lists, dropping earlier finds. If start throws, no stop is scheduled and a
     * waiting connectPrinter stops waiting.
     */
    public  static void startDiscovery(String connection) {

        UIHandler = new Handler(Looper.getMainLooper());

        mPrinterNamesList = new ArrayList<String>();
        mPrinterAddressesList = new ArrayList<String>();
        mPrintersInfoList = new ArrayList<DeviceInfo>();

        mFilterOption = new FilterOption();
        mFilterOption.setDeviceType(1);
        mFilterOption.setEpsonFilter(0);
        if(connection.equals("USB")) mFilterOption.setPortType(3);
        else if(connection.equals("BT")) mFilterOption.setPortType(2);
        else mFilterOption.setPortType(0);
		try {
			Discovery.start(mContext, mFilterOption, mDiscoveryListener);

            // The search ends by timer: after 10000 ms onDiscoveryStop runs on the main looper,
            // the same thread that appends the finds.
            UIHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onDiscoveryStop();
                }
            }, 10000);
		} catch (Epos2Exception e) {
            waiting = false;
		}
    }

    private static DiscoveryListener mDiscoveryListener = new DiscoveryListener() {
        @Override
        public void onDiscovery(final DeviceInfo deviceInfo) {
            // Appends run on the main looper, so the three lists always grow together and keep
            // matching indexes.
            UIHandler.post(new  Runnable() {
                @Override
                public void run() {
                    mPrinterNamesList.add(deviceInfo.getDeviceName());
                    mPrinterAddressesList.add(deviceInfo.getTarget());
                    mPrintersInfoList.add(deviceInfo);
                }
            });
        }
    };

    /**
     * Stops the search, ignoring errors, then either reports names and addresses to native code
     * or, if connectPrinter is waiting, only clears waiting so its loop ends with no report.
     */
    public static void onDiscoveryStop() {
        try {
            Discovery.stop();
        } catch (Epos2Exception e) {
        }
        if(!waiting) EpsonControllerNatives.didLookupPrinters(mPrinterNamesList,mPrinterAddressesList);
        else waiting = false;
    }

    /**
     * With no stored finds this blocks, polling each second until waiting clears; it must not run
     * on the main looper, which has to run the stop. It only selects the device and builds a
     * Printer, since the connection opens in printData.
     */
    public static boolean connectPrinter(String address, String serieName) {

        boolean status = false;

        selectedPrinterAddress = address;
        selectedPrinterInfo = null;

        if(mPrintersInfoList == null || mPrintersInfoList.isEmpty()) {
            waiting = true;
            startDiscovery("ALL");
            do {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    waiting = false;
                    return status;
                }
            } while(waiting);
        }

        // No break, so of two finds with the same target the later wins; a non-empty serieName
        // overrides the discovered name, which then picks the model.
        for(DeviceInfo temp : mPrintersInfoList) {
            if(temp.getTarget().equals(selectedPrinterAddress)) {
                selectedPrinterInfo = temp;
                if(serieName.equals("")) deviceName = selectedPrinterInfo.getDeviceName();
                else deviceName = serieName;
            }
        }

        if(selectedPrinterInfo!= null) {
            initPrinter();
            if(mPrinter != null) {
                EpsonControllerNatives.didConnect(deviceName, selectedPrinterInfo.getTarget());
                isPrinting = false;
                status = true;
            }

        }
        return status;
    }

    /**
     * Takes the first model substring in the upper-cased deviceName, so longer names come before
     * their prefixes: "tm-m30ii" becomes "TM-M30II" and takes that branch, not TM-M30. No match
     * leaves mPrinter null.
     */
    private static void initPrinter() {
        try {
            mPrinter = null;
                if(deviceName.toUpperCase().contains("TM-P60II")) mPrinter = new Printer(Printer.TM_P60II, Printer.MODEL_ANK, mContext);
                else if(deviceName.toUpperCase().contains("TM-T90KP")) mPrinter = new Printer(Printer.TM_T90KP, Printer.MODEL_ANK, mContext);
                else if(deviceName.toUpperCase().contains("TM-H6000")) mPrinter = new Printer(Printer.TM_H6000, Printer.MODEL_ANK, mContext);
                else if(deviceName.toUpperCase().contains("TM-L90")) mPrinter = new Printer(Printer.TM_L90, Printer.MODEL_ANK, mContext);
                else if(deviceName.toUpperCase().contains("TM-M10")) mPrinter = new Printer(Printer.TM_M10, Printer.MODEL_ANK, mContext);
                else if(deviceName.toUpperCase().contains("TM-M30II")) mPrinter = new Printer(22, Printer.MODEL_ANK, mContext);
                else if(deviceName.toUpperCase().contains("TM-M30")) mPrinter = new Printer(Printer.TM_M30, Printer.MODEL_ANK, mContext);
                else if(deviceName.toUpperCase().contains("TM-P20")) mPrinter = new Printer(Printer.TM_P20, Printer.MODEL_ANK, mContext);
                else if(deviceName.toUpperCase().contains("TM-P60")) mPrinter = new Printer(Printer.TM_P60, Printer.MODEL_ANK, mContext);
                else if(deviceName.toUpperCase().contains("TM-P80")) mPrinter = new Printer(Printer.TM_P80, Printer.MODEL_ANK, mContext);
                else if(deviceName.toUpperCase().contains("TM-T20")) mPrinter = new Printer(Printer.TM_T20, Printer.MODEL_ANK, mContext);
                else if(deviceName.toUpperCase().contains("TM-T60")) mPrinter = new Printer(Printer.TM_T60, Printer.MODEL_ANK, mContext);
                else if(deviceName.toUpperCase().contains("TM-T70")) mPrinter = new Printer(Printer.TM_T70, Printer.MODEL_ANK, mContext);
                else if(deviceName.toUpperCase().contains("TM-T81")) mPrinter = new Printer(Printer.TM_T81, Printer.MODEL_ANK, mContext);
                else if(deviceName.toUpperCase().contains("TM-T82")) mPrinter = new Printer(Printer.TM_T82, Printer.MODEL_ANK, mContext);
                else if(deviceName.toUpperCase().contains("TM-T83")) mPrinter = new Printer(Printer.TM_T83, Printer.MODEL_ANK, mContext);
                else if(deviceName.toUpperCase().contains("TM-T88")) mPrinter = new Printer(Printer.TM_T88, Printer.MODEL_ANK, mContext);
                else if(deviceName.toUpperCase().contains("TM-T90")) mPrinter = new Printer(Printer.TM_T90, Printer.MODEL_ANK, mContext);
                else if(deviceName.toUpperCase().contains("TM-U220")) mPrinter = new Printer(Printer.TM_U220, Printer.MODEL_ANK, mContext);
                else if(deviceName.toUpperCase().contains("TM-U330")) mPrinter = new Printer(Printer.TM_U330, Printer.MODEL_ANK, mContext);
            if(mPrinter != null) mPrinter.setReceiveEventListener(mReceiveListener);
        } catch (Epos2Exception e) {
        }
    }

    /**
     * Whatever code the result carries, the printer is released on the main looper, so each job
     * connects afresh and frees the next sender.
     */
    private static ReceiveListener mReceiveListener = new ReceiveListener() {
        @Override
        public void onPtrReceive(final Printer printerObj, final int code, final PrinterStatusInfo status, final String printJobId) {
            UIHandler.post(new  Runnable() {
                @Override
                public void run() {
                    disconnectPrinter();
                }
            });
        }
    };

    /**
     * Waits while a job is out, rechecking on notify or every 10 s, then appends and counts the
     * chunk before starting its own send thread.
     */
    public static void sendToIO(byte[] data) {
        synchronized (isBusy) {
            while(isPrinting) {
                try {
                    isBusy.wait(10000);
                } catch (InterruptedException e) {
                }
            }

            textData = addByteArrayToByteArray(textData,data);
            last += 1;
        }
        Thread task = new Thread() {
            @Override
            public void run() {
                // Once any task has counted itself, later tasks pause up to 300 ms or until
                // notified, so close chunks can join one buffer.
                if(current != 0) {
                    synchronized (tickTack) {
                        try {
                            tickTack.wait(300);
                        } catch (InterruptedException e) {
                        }
                    }
                }
                printData();
            }
        };
        task.start();
    }

    public static void printData() {
        try {
            // A task wakes one paused earlier task after 100 ms, before counting itself.
            if(current != 0 || textData.length >= 50) {
                Thread.sleep(100);
                synchronized(tickTack) {
                    tickTack.notify();
                }
            }

            // Only the task of the last queued chunk sends the collected buffer
            synchronized (isBusy) {
                current += 1;
                // Example: three quick sendToIO calls make last 3; the tasks bring current to 1,
                // 2, 3 and the third sends, provided the buffer holds more than 50 bytes. A
                // smaller buffer stays queued for later calls.
                if(current == last && textData.length > 50) {
                    isPrinting = true;

                    initPrinter();
                    mPrinter.connect(selectedPrinterInfo.getTarget(),Printer.PARAM_DEFAULT);
                    mPrinter.addCommand(textData);
                    mPrinter.beginTransaction();
                    mPrinter.sendData(Printer.PARAM_DEFAULT);
                }
            }
        } catch (Exception e) {
            // Any exception resets the queue and releases waiting senders.
            disconnectPrinter();
        }
    }

    /**
     * Resets the queue first, then ends the transaction, clears and disconnects, ignoring errors;
     * a failure after endTransaction leaves mPrinter set.
     */
    public static void disconnectPrinter() {
        synchronized (isBusy) {
            textData = new byte[]{};
            current = 0;
            last = 0;
            isPrinting = false;
        }
        try {
            if(mPrinter != null) {
                try { mPrinter.endTransaction(); } catch (Epos2Exception e) { }
                mPrinter.clearCommandBuffer();
                mPrinter.disconnect();
                mPrinter = null;
            }
        } catch (Epos2Exception e) {
        }
        synchronized (isBusy) {
            // Wakes one sender blocked in sendToIO; any others recheck when their 10 s wait runs
            // out.
            isBusy.notify();
        }
    }

    public static void closePrinter() {
        // Clearing waiting also ends a connectPrinter poll loop.
        waiting = false;
        selectedPrinterAddress = "";
        selectedPrinterInfo = null;
        deviceName = "";
    }

    /**
     * Returns a new array, old bytes then new: {1,2} and {3} give {1,2,3}; each append copies the
     * whole buffer.
     */
    public static byte[] addByteArrayToByteArray(byte[] oldByteArray, byte[] newByteArray) {
        byte[] result = new byte[oldByteArray.length + newByteArray.length];
        System.arraycopy(oldByteArray, 0, result, 0, oldByteArray.length);
        System.arraycopy(newByteArray, 0, result, oldByteArray.length, newByteArray.length);
        return result;
    }
}
