/*
 * A started service that launches the main activity of the package named in its intent, then stops
 * itself.
 */
package com.lenovo.ledriver.utils;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

public class killSelfService extends Service {

    private static long delayed = 2000;
    private Handler handler = new Handler();
    String packageName;
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent means the system restarted the service, which the default return value
        // allows; with nothing to launch, it stops.
        if (intent == null) {
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }
        delayed = intent.getLongExtra("Delayed", 2000);
        packageName = intent.getStringExtra("PackageName");
        // The Delayed extra goes into the static field; the launch is posted with zero delay, so
        // it runs after onStartCommand returns.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
                startActivity(intent);
                stopSelf();
            }
        }, 0);
        return super.onStartCommand(intent, flags, startId);
    }

}
