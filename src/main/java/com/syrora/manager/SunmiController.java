/*
 * Drives a printer through the bound woyou.aidlservice.jiuiv5 service using static methods, and
 * reports results back through SunmiControllerNatives. setContext must run first: it stores the
 * Context and builds the main-thread Handler and the shared ICallback that the print calls pass.
 * startDiscovery reports a single fixed printer, connectPrinter starts and binds the service, and
 * onServiceConnected stores the IWoyouService proxy and announces the connection. The send methods
 * then issue font, alignment, bitmap, raw byte, cut and drawer commands against that proxy. They
 * share the static font-size and image-mode state that sendSettings sets. Every command swallows
 * exceptions, so a call made before the proxy exists does nothing.
 */
package com.syrora.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import java.util.ArrayList;

import org.qtproject.qt5.android.bindings.QtActivity;

import woyou.aidlservice.jiuiv5.ICallback;
import woyou.aidlservice.jiuiv5.IWoyouService;

public class SunmiController extends QtActivity
{
    /**
     * Set only when bindService reports success. disconnectPrinter relies on it so that
     * unbindService is called only for a binding that exists.
     */
    public static boolean haveService = false;
    /**
     * Matches mPrinterAddressesList by index. Each startDiscovery call replaces both lists with
     * fresh ones.
     */
    public static ArrayList<String> mPrinterNamesList = null;
    public static ArrayList<String> mPrinterAddressesList = null;
    /**
     * Set by connectPrinter before binding, read when the connection callback fires, and cleared
     * to empty by closePrinter.
     */
    public static String deviceName = "";
    public static Intent mIntent;
    /**
     * Null until onServiceConnected runs, and null again after a disconnect. Every command
     * dereferences it inside a try, so a null proxy turns the command into a silent no-op.
     */
    public static IWoyouService mWoyouService;

    public static Context mContext;
    /**
     * Bound to the main looper, so posted work runs on the UI thread whichever binder thread
     * delivers the service callback.
     */
    public static Handler UIHandler;
    /**
     * The font size currently in force. sendSettings and sendCondensed set it and sendTextDouble
     * doubles it, so double-size text follows the normal or condensed choice.
     */
    public static int selectedSize = 24;
    public static int normalSize = 24;
    public static int condensedSize = 18;
    /**
     * Printable width in dots. dotSizeToPixelSize reads it to pick its table, and the default 384
     * falls in the narrow one.
     */
    public static int dotSize = 384;

    /**
     * 0 - custom bitmap print
     * 1 - gray threshold print
     */
    public static int imagePrintMode = 0;

    // Connection to the printer service
    public static ServiceConnection connService = new ServiceConnection()
    {
        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            // Clearing the proxy makes later commands fail inside their try blocks and do nothing,
            // instead of calling a binder that is gone.
            mWoyouService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            // The raw binder is wrapped in the generated AIDL proxy before the connection is
            // announced, so the proxy is already stored when didConnect runs.
            mWoyouService = IWoyouService.Stub.asInterface(service);
            // The reported name is whatever connectPrinter stored in deviceName; the second
            // argument is a fixed string passed as the device address.
            SunmiControllerNatives.didConnect(deviceName, "{00001101-0000-1000-8000-00805F9B34FB}");
        }
    };

    /**
     * Shared callback passed to the service calls. It is created in setContext, so it is null
     * until that method runs.
     */
    public static ICallback mCallback;

    /**
     * Must run before any other method: it supplies the Context used for binding and builds the
     * handler and callback that the commands use.
     */
    public static void setContext(Context context)
    {
        mContext = context;

        UIHandler = new Handler(Looper.getMainLooper());

        // Receives results from the service. Every handler is empty, so outcomes and errors are
        // accepted and discarded rather than reported back.
        mCallback = new ICallback.Stub()
        {
            @Override
            public void onRunResult(final boolean isSuccess) throws RemoteException
            {
            }

            @Override
            public void onReturnString(final String value) throws RemoteException
            {
            }

            @Override
            public void onRaiseException(int code, final String msg) throws RemoteException
            {
                // Moves to the main thread before handling the error, but the posted Runnable is
                // empty, so nothing visible happens.
                UIHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                    }
                });
            }

            @Override
            public void onPrintResult(int code, String msg)
            {

            }
        };

        // mContext is already assigned, so an earlier binding can be released here. closePrinter
        // then clears the reported device name, which returns the controller to its unconnected
        // state.
        disconnectPrinter();
        closePrinter();
    }

    /**
     * The connection argument is not read. Discovery always reports the one built-in printer with
     * a fixed address, and does so synchronously through didLookupPrinters.
     */
    public static void startDiscovery(String connection)
    {
        mPrinterNamesList = new ArrayList<String>();
        mPrinterAddressesList = new ArrayList<String>();

        mPrinterNamesList.add("InnerPrinter");
        mPrinterAddressesList.add("00:11:22:33:44:55");

        SunmiControllerNatives.didLookupPrinters(mPrinterNamesList, mPrinterAddressesList);
    }

    public static boolean connectPrinter(String address, String serieName)
    {
        // Both parameters are ignored. The fixed name is stored before binding because
        // onServiceConnected reports it.
        deviceName = "InnerPrinter";

        mIntent = new Intent();
        mIntent.setPackage("woyou.aidlservice.jiuiv5");
        mIntent.setAction("woyou.aidlservice.jiuiv5.IWoyouService");
        // The service is started first because bindService is called with flags 0, without
        // BIND_AUTO_CREATE, and so only attaches to a service that is already running.
        mContext.startService(mIntent);
        // Binding is asynchronous: a true result only means the request was accepted, and
        // mWoyouService stays null until onServiceConnected arrives.
        if (mContext.bindService(mIntent, connService, 0))
        {
            haveService = true;
        }

        // The return value does not depend on the bind result; callers learn of success only from
        // the didConnect callback.
        return true;
    }

    public static void sendSettings(int normalLineWidth, int condensedLineWidth, int dotWidth, int tempImagePrintMode)
    {
        try {
            // dotSize is assigned first because dotSizeToPixelSize reads it to choose its table.
            // Example: dotWidth 384, normalLineWidth 32 and condensedLineWidth 42 give normalSize
            // 24 and condensedSize 18.
            dotSize = dotWidth;
            normalSize = dotSizeToPixelSize(normalLineWidth);
            condensedSize = dotSizeToPixelSize(condensedLineWidth);
            // Each settings call returns the current size to normal, which undoes any earlier
            // sendCondensed.
            selectedSize = normalSize;
            imagePrintMode = tempImagePrintMode;

            // The fields above are updated even when the service is absent, because an exception
            // only interrupts these two calls.
            mWoyouService.printerInit(mCallback);
            mWoyouService.setFontName("gh", mCallback);
        } catch (Exception ex)
        {

        }
    }

    public static void sendText(String text)
    {
        try
        {
            mWoyouService.printText(text, mCallback);
        } catch (Exception ex)
        {
        }
    }

    public static void sendImage(final Bitmap bitmap)
    {
        try
        {
            // Mode 0 hands the bitmap over unchanged and mode 1 converts it first. Any other value
            // prints nothing but still gets the line feed below.
            if (imagePrintMode == 0)
            {
                mWoyouService.printBitmapCustom(bitmap, 2, mCallback);
            }
            else if (imagePrintMode == 1)
            {
                // A new bitmap of the same size and config receives the converted pixels, so the
                // caller's bitmap is not modified.
                Bitmap sendingBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());

                for(int x = 0; x < bitmap.getWidth(); x++)
                {
                    for(int y = 0; y < bitmap.getHeight(); y++)
                    {
                        int color = bitmap.getPixel(x, y);

                        int A = Color.alpha(color);
                        int R = Color.red(color);
                        int G = Color.green(color);
                        int B = Color.blue(color);

                        // Weighted luma of the pixel. The weights add to 0.9999, so opaque white
                        // gives 254.97 and truncates to 254, while pure red gives 76.
                        int gray = (int)(0.2989 * R + 0.5870 * G + 0.1140 * B);

                        // Transparent pixels become white, dark pixels become black
                        if (A == 0)
                        {
                            // Fully transparent pixels become white whatever their color channels
                            // hold. Partial alpha is not considered; such a pixel is judged by its
                            // color alone.
                            gray = 255;
                        }
                        else if (gray < 210)
                        {
                            // Anything below 210 becomes black, but values from 210 up are kept as
                            // light gray rather than forced to white. Red at 76 therefore prints
                            // black, and opaque white prints as 254.
                            gray = 0;
                        }

                        // The output is always opaque, so the printer receives gray levels only.
                        sendingBitmap.setPixel(x, y, Color.argb(255, gray, gray, gray));
                    }
                }

                mWoyouService.printBitmap(sendingBitmap, mCallback);
            }

            // Every image is followed by one line feed, whatever the mode.
            mWoyouService.lineWrap(1, mCallback);
        } catch (Exception ex)
        {
        }
    }

    public static void sendTextDouble(boolean isWidth, boolean isHeight)
    {
        try
        {
            // Only the width-and-height pair doubles the size; either flag alone, or neither, sets
            // the plain selectedSize. Example: after sendCondensed(true) with condensedSize 18,
            // sendTextDouble(true, true) sets 36.
            if (isWidth && isHeight) {
                mWoyouService.setFontSize(selectedSize * 2, mCallback);
            } else {
                mWoyouService.setFontSize(selectedSize, mCallback);
            }
        } catch (Exception ex)
        {
        }
    }

    public static void sendEmphasized(boolean isBold)
    {
        try
        {
            if (isBold)
            {
                // Both branches send the same three-byte command and differ only in the last byte:
                // 1 when bold is on and 0 when it is off.
                byte[] b = new byte[3];
                b[0] = 0x1B;//ESC
                b[1] = 0x45;//E
                b[2] = 0x01;
                mWoyouService.sendRAWData(b, mCallback);
            } else {
                byte[] b = new byte[3];
                b[0] = 0x1B;//ESC
                b[1] = 0x45;//E
                b[2] = 0x00;
                mWoyouService.sendRAWData(b, mCallback);
            }
        } catch (Exception ex)
        {
        }
    }

    public static void sendCondensed(boolean condensed)
    {
        try
        {
            if (condensed)
            {
                // selectedSize changes before the service call, so the choice holds for later
                // sendTextDouble calls even if setFontSize throws.
                selectedSize = condensedSize;
            }
            else
            {
                selectedSize = normalSize;
            }

            mWoyouService.setFontSize(selectedSize, mCallback);
        }
        catch (Exception ex)
        {
        }
    }

    public static void sendAlignment(int alignment)
    {
        try
        {
            // The alignment value is passed through unchecked; the service gives it its meaning.
            mWoyouService.setAlignment(alignment, mCallback);
        }
        catch (Exception ex)
        {
        }
    }

    public static void sendCut()
    {
        try
        {
            // Three line feeds go out before the cut, sent with no callback. If either call
            // throws, the rest of the sequence is skipped.
            mWoyouService.lineWrap(3, null);
            mWoyouService.cutPaper(mCallback);
        }
        catch (Exception ex)
        {
        }
    }

    public static void sendPulse()
    {
        try
        {
            // Asks the service to open the drawer; any failure is ignored.
            mWoyouService.openDrawer(mCallback);
        }
        catch (Exception ex)
        {
        }
    }

    public static void sendToIO(byte[] bytes)
    {
        try
        {
            // The bytes go to the printer unaltered, with no framing or validation.
            mWoyouService.sendRAWData(bytes, mCallback);
        }
        catch (Exception ex)
        {
        }
    }

    public static void disconnectPrinter()
    {
        if (haveService) {
            // Android throws when asked to unbind a connection that is not bound, hence the
            // haveService guard. onServiceDisconnected is not called for an explicit unbind, so
            // the proxy is cleared here instead.
            mContext.unbindService(connService);
            mWoyouService = null;
            haveService = false;
        }
    }

    public static void closePrinter()
    {
        // Only clears the reported name; a live binding stays until disconnectPrinter runs.
        deviceName = "";
    }

    /**
     * Converts a characters-per-line value into a font size. The field dotSize chooses the table:
     * below 504 dots uses the narrow table, 504 and above uses the wide one. A wider line means a
     * smaller font. Values at or above the top threshold (64 narrow, 96 wide) stay at 12.
     */
    public static int dotSizeToPixelSize(int lineWidth)
    {
        int pixelSize = 12;

        if (dotSize < 504)
        {
            // Narrow table example: with dotSize 384, a lineWidth of 48 or 50 yields 16, and 20
            // yields 32.
            if (lineWidth < 64)
            {
                if (lineWidth >= 54)
                {
                    pixelSize = 14;
                }
                else
                {
                    if (lineWidth >= 48)
                    {
                        pixelSize = 16;
                    }
                    else
                    {
                        if (lineWidth >= 42)
                        {
                            pixelSize = 18;
                        }
                        else
                        {
                            if (lineWidth >= 38)
                            {
                                pixelSize = 20;
                            }
                            else
                            {
                                if (lineWidth >= 34)
                                {
                                    pixelSize = 22;
                                }
                                else
                                {
                                    if (lineWidth >= 32)
                                    {
                                        pixelSize = 24;
                                    }
                                    else
                                    {
                                        if (lineWidth >= 29)
                                        {
                                            pixelSize = 26;
                                        }
                                        else
                                        {
                                            if (lineWidth >= 27)
                                            {
                                                pixelSize = 28;
                                            }
                                            else
                                            {
                                                if (lineWidth >= 25)
                                                {
                                                    pixelSize = 30;
                                                }
                                                else
                                                {
                                                    // Anything under 25, including zero or negative
                                                    // widths, gets the largest narrow size, 32.
                                                    pixelSize = 32;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        else
        {
            // Wide table example: dotSize 576 with lineWidth 48 passes none of the tests from 82
            // down to 52, stops at 48 and yields 24. A lineWidth of 30 reaches the final else and
            // yields 38.
            if (lineWidth < 96)
            {
                if (lineWidth >= 82)
                {
                    pixelSize = 14;
                }
                else
                {
                    if (lineWidth >= 72)
                    {
                        pixelSize = 16;
                    }
                    else
                    {
                        if (lineWidth >= 64)
                        {
                            pixelSize = 18;
                        }
                        else
                        {
                            if (lineWidth >= 57)
                            {
                                pixelSize = 20;
                            }
                            else
                            {
                                if (lineWidth >= 52)
                                {
                                    pixelSize = 22;
                                }
                                else
                                {
                                    if (lineWidth >= 48)
                                    {
                                        pixelSize = 24;
                                    }
                                    else
                                    {
                                        if (lineWidth >= 44)
                                        {
                                            pixelSize = 26;
                                        }
                                        else
                                        {
                                            if (lineWidth >= 41)
                                            {
                                                pixelSize = 28;
                                            }
                                            else
                                            {
                                                if (lineWidth >= 38)
                                                {
                                                    pixelSize = 30;
                                                }
                                                else
                                                {
                                                    if (lineWidth >= 36)
                                                    {
                                                        pixelSize = 32;
                                                    }
                                                    else
                                                    {
                                                        if (lineWidth >= 32)
                                                        {
                                                            pixelSize = 36;
                                                        }
                                                        else
                                                        {
                                                            // Under 32 characters, including zero or negative
                                                            // values, gives the largest wide size, 38.
                                                            pixelSize = 38;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return  pixelSize;
    }

    /**
     * Prints a labelled sample at each font size from 10 to 40 in steps of 2. Each label is
     * followed by a digit line of 100, 90 or 80 characters and a line feed, so the printed wrap
     * point shows how many characters fit on a line at that size.
     */
    public static void printTestFontSizes()
    {
        try
        {
            // Sizes are passed directly and selectedSize is not touched, so this does not change
            // the state other commands use. An exception at any step abandons the remaining
            // samples.
            mWoyouService.printTextWithFont("Linha com 10px: \n", "", 10, mCallback);
            mWoyouService.lineWrap(1, mCallback);
            mWoyouService.printTextWithFont("1234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890\n", "", 10, mCallback);
            mWoyouService.lineWrap(1, mCallback);
            mWoyouService.printTextWithFont("Linha com 12px: \n", "", 12, mCallback);
            mWoyouService.lineWrap(1, mCallback);
            mWoyouService.printTextWithFont("1234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890\n", "", 12, mCallback);
            mWoyouService.lineWrap(1, mCallback);
            mWoyouService.printTextWithFont("Linha com 14px: \n", "", 14, mCallback);
            mWoyouService.lineWrap(1, mCallback);
            mWoyouService.printTextWithFont("1234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890\n", "", 14, mCallback);
            mWoyouService.lineWrap(1, mCallback);
            mWoyouService.printTextWithFont("Linha com 16px: \n", "", 16, mCallback);
            mWoyouService.lineWrap(1, mCallback);
            mWoyouService.printTextWithFont("123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890\n", "", 16, mCallback);
            mWoyouService.lineWrap(1, mCallback);
            mWoyouService.printTextWithFont("Linha com 18px: \n", "", 18, mCallback);
            mWoyouService.lineWrap(1, mCallback);
            mWoyouService.printTextWithFont("12345678901234567890123456789012345678901234567890123456789012345678901234567890\n", "", 18, mCallback);
            mWoyouService.lineWrap(1, mCallback);
            mWoyouService.printTextWithFont("Linha com 20px: \n", "", 20, mCallback);
            mWoyouService.lineWrap(1, mCallback);
            mWoyouService.printTextWithFont("12345678901234567890123456789012345678901234567890123456789012345678901234567890\n", "", 20, mCallback);
            mWoyouService.lineWrap(1, mCallback);
            mWoyouService.printTextWithFont("Linha com 22px: \n", "", 22, mCallback);
            mWoyouService.lineWrap(1, mCallback);
            mWoyouService.printTextWithFont("12345678901234567890123456789012345678901234567890123456789012345678901234567890\n", "", 22, mCallback);
            mWoyouService.lineWrap(1, mCallback);
            mWoyouService.printTextWithFont("Linha com 24px: \n", "", 24, mCallback);
            mWoyouService.lineWrap(1, mCallback);
            mWoyouService.printTextWithFont("12345678901234567890123456789012345678901234567890123456789012345678901234567890\n", "", 24, mCallback);
            mWoyouService.lineWrap(1, mCallback);
            mWoyouService.printTextWithFont("Linha com 26px: \n", "", 26, mCallback);
            mWoyouService.lineWrap(1, mCallback);
            mWoyouService.printTextWithFont("12345678901234567890123456789012345678901234567890123456789012345678901234567890\n", "", 26, mCallback);
            mWoyouService.lineWrap(1, mCallback);
            mWoyouService.printTextWithFont("Linha com 28px: \n", "", 28, mCallback);
            mWoyouService.lineWrap(1, mCallback);
            mWoyouService.printTextWithFont("12345678901234567890123456789012345678901234567890123456789012345678901234567890\n", "", 28, mCallback);
            mWoyouService.lineWrap(1, mCallback);
            mWoyouService.printTextWithFont("Linha com 30px: \n", "", 30, mCallback);
            mWoyouService.lineWrap(1, mCallback);
            mWoyouService.printTextWithFont("12345678901234567890123456789012345678901234567890123456789012345678901234567890\n", "", 30, mCallback);
            mWoyouService.lineWrap(1, mCallback);
            mWoyouService.printTextWithFont("Linha com 32px: \n", "", 32, mCallback);
            mWoyouService.lineWrap(1, mCallback);
            mWoyouService.printTextWithFont("12345678901234567890123456789012345678901234567890123456789012345678901234567890\n", "", 32, mCallback);
            mWoyouService.lineWrap(1, mCallback);
            mWoyouService.printTextWithFont("Linha com 34px: \n", "", 34, mCallback);
            mWoyouService.lineWrap(1, mCallback);
            mWoyouService.printTextWithFont("12345678901234567890123456789012345678901234567890123456789012345678901234567890\n", "", 34, mCallback);
            mWoyouService.lineWrap(1, mCallback);
            mWoyouService.printTextWithFont("Linha com 36px: \n", "", 36, mCallback);
            mWoyouService.lineWrap(1, mCallback);
            mWoyouService.printTextWithFont("12345678901234567890123456789012345678901234567890123456789012345678901234567890\n", "", 36, mCallback);
            mWoyouService.lineWrap(1, mCallback);
            mWoyouService.printTextWithFont("Linha com 38px: \n", "", 38, mCallback);
            mWoyouService.lineWrap(1, mCallback);
            mWoyouService.printTextWithFont("12345678901234567890123456789012345678901234567890123456789012345678901234567890\n", "", 38, mCallback);
            mWoyouService.lineWrap(1, mCallback);
            mWoyouService.printTextWithFont("Linha com 40px: \n", "", 40, mCallback);
            mWoyouService.lineWrap(1, mCallback);
            mWoyouService.printTextWithFont("12345678901234567890123456789012345678901234567890123456789012345678901234567890\n", "", 40, mCallback);
            mWoyouService.lineWrap(1, mCallback);
        }
        catch (Exception ex) {

        }
    }
}
