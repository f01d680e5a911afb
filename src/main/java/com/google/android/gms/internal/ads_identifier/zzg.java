/*
 * Proxy for the advertising ID binder service, built on zza's request and send helpers. getId
 * sends transaction 1 with only the interface token and reads back a string; V sends transaction 2
 * and returns a boolean taken from the reply.
 */
package com.google.android.gms.internal.ads_identifier;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class zzg extends zza implements zze {
    zzg(IBinder binder) {
        super(binder, "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
    }

    @Override
    public final boolean V(boolean value) throws RemoteException {
        Parcel data = l();
        zzc.a(data, true);
        Parcel reply = q(2, data);
        boolean b = zzc.b(reply);
        // q hands the reply to the caller, so it is recycled here once the result has been read.
        reply.recycle();
        return b;
    }

    @Override
    public final String getId() throws RemoteException {
        Parcel reply = q(1, l());
        String readString = reply.readString();
        reply.recycle();
        return readString;
    }
}
