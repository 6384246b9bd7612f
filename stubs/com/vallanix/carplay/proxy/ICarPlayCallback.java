// Stand-in for the head unit's CarPlay service SDK: the callback the service calls back on.
package com.vallanix.carplay.proxy;

import android.os.IInterface;
import android.os.RemoteException;

public interface ICarPlayCallback extends IInterface {
    void onCommEvent(Session session, int type, int arg1, int arg2, String data) throws RemoteException;

    void onServerStatusChange(int status, Server server) throws RemoteException;

    void onDeviceStatusChange(int status, Device device) throws RemoteException;

    void onSessionStatusChange(int status, Session session) throws RemoteException;

    void onVideoStatusChange(Session session, int status, long time, int arg) throws RemoteException;

    byte[] onRequestCertificateSN() throws RemoteException;

    byte[] onRequestCertificateData() throws RemoteException;

    byte[] onRequestChallengeResponse(byte[] challenge) throws RemoteException;
}
