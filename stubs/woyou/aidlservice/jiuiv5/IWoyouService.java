/*
 * Stand-in for the interface of the built-in printer's service, which is published only as an AIDL file
 * that no registry serves: written here as plain Java, with the calls that SunmiController makes, for a
 * service in this process.
 */
package woyou.aidlservice.jiuiv5;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IWoyouService extends IInterface {

    void printerInit(ICallback callback) throws RemoteException;

    void setFontName(String typeface, ICallback callback) throws RemoteException;

    void setFontSize(int fontSize, ICallback callback) throws RemoteException;

    void setAlignment(int alignment, ICallback callback) throws RemoteException;

    void printText(String text, ICallback callback) throws RemoteException;

    void printTextWithFont(String text, String typeface, int fontSize, ICallback callback) throws RemoteException;

    void printBitmap(Bitmap bitmap, ICallback callback) throws RemoteException;

    void printBitmapCustom(Bitmap bitmap, int type, ICallback callback) throws RemoteException;

    void lineWrap(int lines, ICallback callback) throws RemoteException;

    void sendRAWData(byte[] data, ICallback callback) throws RemoteException;

    void cutPaper(ICallback callback) throws RemoteException;

    void openDrawer(ICallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IWoyouService {

        public Stub() {
            attachInterface(this, IWoyouService.class.getName());
        }

        public static IWoyouService asInterface(IBinder obj) {
            return obj == null ? null : (IWoyouService) obj.queryLocalInterface(IWoyouService.class.getName());
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
