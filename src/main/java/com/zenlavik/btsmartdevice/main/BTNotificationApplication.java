/*
 * Keeps a static reference to the application and starts MainService as soon as the process's
 * application is created.
 */
package com.zenlavik.btsmartdevice.main;

import android.app.Application;
import android.content.Intent;

public class BTNotificationApplication extends Application {
    private static BTNotificationApplication instance;

    public static BTNotificationApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the service starts, so code run from the service can already reach the
        // application through getInstance.
        instance = this;
        startService(new Intent(this, MainService.class));
    }
}
