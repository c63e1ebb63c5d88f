/*
 * Stand-in for the callback interface of the built-in printer's service, which is published only as an
 * AIDL file that no registry serves: written here as plain Java, for callers in this process.
 */
package woyou.aidlservice.jiuiv5;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ICallback extends IInterface {

    void onRunResult(boolean isSuccess) throws RemoteException;

    void onReturnString(String value) throws RemoteException;

    void onRaiseException(int code, String msg) throws RemoteException;

    void onPrintResult(int code, String msg) throws RemoteException;

    abstract class Stub extends Binder implements ICallback {

        public Stub() {
            attachInterface(this, ICallback.class.getName());
        }

        public static ICallback asInterface(IBinder obj) {
            return obj == null ? null : (ICallback) obj.queryLocalInterface(ICallback.class.getName());
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
