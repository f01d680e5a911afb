/*
 * Base for a Binder proxy that holds the remote IBinder and its interface descriptor. Callers
 * build a request with l(), which stamps the descriptor, then pass it to q(), which sends it
 * synchronously; q always recycles the request, and the caller must recycle the reply it returns.
 */
package com.google.android.gms.internal.ads_identifier;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class zza implements IInterface {

    private final IBinder a;

    private final String b;

    protected zza(IBinder binder, String descriptor) {
        this.a = binder;
        this.b = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return a;
    }

    protected final Parcel l() {
        Parcel obtain = Parcel.obtain();
        obtain.writeInterfaceToken(this.b);
        return obtain;
    }

    protected final Parcel q(int transaction, Parcel data) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        try {
            a.transact(transaction, data, obtain, 0);
            obtain.readException();
            return obtain;
        } catch (RuntimeException e) {
            obtain.recycle();
            throw e;
        } finally {
            data.recycle();
        }
    }
}
