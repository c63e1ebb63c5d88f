/*
 * Stand-in for the built-in printer, a device: a Service whose binder logs each call it receives, with its
 * arguments, under the tag PrinterService (bitmaps by their size, raw bytes in hex). It prints nothing.
 */
package woyou.aidlservice.jiuiv5;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.util.Log;

public class PrinterService extends Service {

    public static final String TAG = "PrinterService";

    @Override
    public IBinder onBind(Intent intent) {
        return new LoggingPrinter();
    }

    /**
     * None of these methods ever calls the ICallback it is given, so a caller waiting on
     * onRunResult or onPrintResult hears nothing, unlike the device's own service, which reports
     * each call's result through that callback.
     */
    public static class LoggingPrinter extends IWoyouService.Stub {

        @Override
        public void printerInit(ICallback callback) {
            Log.i(TAG, "printerInit");
        }

        @Override
        public void setFontName(String typeface, ICallback callback) {
            Log.i(TAG, "setFontName " + typeface);
        }

        @Override
        public void setFontSize(int fontSize, ICallback callback) {
            Log.i(TAG, "setFontSize " + fontSize);
        }

        @Override
        public void setAlignment(int alignment, ICallback callback) {
            Log.i(TAG, "setAlignment " + alignment);
        }

        @Override
        public void printText(String text, ICallback callback) {
            Log.i(TAG, "printText " + text);
        }

        @Override
        public void printTextWithFont(String text, String typeface, int fontSize, ICallback callback) {
            Log.i(TAG, "printTextWithFont " + fontSize + " " + typeface + " " + text);
        }

        @Override
        public void printBitmap(Bitmap bitmap, ICallback callback) {
            Log.i(TAG, "printBitmap " + bitmap.getWidth() + "x" + bitmap.getHeight());
        }

        @Override
        public void printBitmapCustom(Bitmap bitmap, int type, ICallback callback) {
            Log.i(TAG, "printBitmapCustom " + bitmap.getWidth() + "x" + bitmap.getHeight() + " " + type);
        }

        @Override
        public void lineWrap(int lines, ICallback callback) {
            Log.i(TAG, "lineWrap " + lines);
        }

        @Override
        public void sendRAWData(byte[] data, ICallback callback) {
            StringBuilder hex = new StringBuilder("sendRAWData");
            for (byte b : data) hex.append(String.format(" %02X", b));
            Log.i(TAG, hex.toString());
        }

        @Override
        public void cutPaper(ICallback callback) {
            Log.i(TAG, "cutPaper");
        }

        @Override
        public void openDrawer(ICallback callback) {
            Log.i(TAG, "openDrawer");
        }
    }
}
