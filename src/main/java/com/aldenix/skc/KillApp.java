/*
 * Runs three steps in onCreate before finish: it clears the saved smart key state, removes
 * notification 112 and stops SmartKeyService; no layout is ever set.
 */
package com.aldenix.skc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.aldenix.skc.services.SmartKeyService;

/**
 * The "close" action of the notification: turns the smart key off and finishes, showing nothing.
 */
public class KillApp extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved first, so that MediaButtonIntentReceiver drops any key event that arrives while
        // the service is still stopping.
        new CondivisioneFile(this).saveSmartKeyState(false);
        new ShowNotification(this, 112).deleteNotification(112);
        stopService(new Intent(this, SmartKeyService.class));
        finish();
    }
}
