// Stand-in for the head unit's phone link SDK: its AIDL listener for phone link data.
package com.vallanix.phonelinkproxy;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface OnPhoneLinkDataListener extends IInterface {
    void onPhoneLinkData(int source, PhoneLinkData data) throws RemoteException;

    abstract class Stub extends Binder implements OnPhoneLinkDataListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
