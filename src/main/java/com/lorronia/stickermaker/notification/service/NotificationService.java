/*
 * Started service that refuses binding: onBind returns null, so only startService can run it.
 */
package com.lorronia.stickermaker.notification.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Background service MainActivity starts once per run; nothing binds to it.
 */
public class NotificationService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
