package com.android.internal.telephony;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The hidden telephony interface, declared only to compile against, as apps do with an
 * ITelephony.aidl; at run time the framework's own class is loaded.
 */
public interface ITelephony extends IInterface {
    boolean endCall() throws RemoteException;

    boolean endCallForSubscriber(int subId) throws RemoteException;

    void answerRingingCall() throws RemoteException;

    abstract class Stub extends android.os.Binder implements ITelephony {
        private static final String DESCRIPTOR = "com.android.internal.telephony.ITelephony";

        public static ITelephony asInterface(IBinder obj) {
            return obj == null ? null : (ITelephony) obj.queryLocalInterface(DESCRIPTOR);
        }
    }
}
