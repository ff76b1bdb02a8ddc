// STAND-IN for Google Play services' ad-id service (a host service, not rebuilt here): see the class comment below.
package server;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import app.service.AdIdProvider;

/**
 * STAND-IN for Google Play services' ad-id service, a host service that is not rebuilt here. A plain
 * binder that answers the id call with the id it was made with; the example and the tests register
 * it for the service intent through Robolectric's shadow of the application.
 */
public class AdIdServiceStub extends Binder {

    private final String adId;

    public AdIdServiceStub(String adId) {
        this.adId = adId;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != AdIdProvider.TRANSACTION_GET_ID) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(AdIdProvider.SERVICE_DESCRIPTOR);
        reply.writeNoException();
        reply.writeString(adId);
        return true;
    }
}
