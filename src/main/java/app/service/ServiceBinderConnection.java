/*
 * Hands a bound service's IBinder from the connection callback to a caller waiting for it, through
 * a one-slot blocking queue.
 */
package app.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.LinkedBlockingQueue;

public class ServiceBinderConnection implements ServiceConnection {

    public boolean connected;

    public final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<>(1);

    /**
     * One-shot: a second call throws IllegalStateException. Blocks the calling thread until
     * onServiceConnected has queued a binder.
     */
    public IBinder takeBinder() throws Exception {
        if(connected) throw new IllegalStateException();
        connected = true;
        return binders.take();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        try {
            // With capacity 1, a second connect before the first binder is taken blocks here; on
            // interruption the binder is dropped and the trace printed.
            binders.put(service);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

    }
}
