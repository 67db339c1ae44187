/*
 * Launcher entry that starts the navigation bar service and the protect service, then finishes at
 * once without setting any layout, so no activity window stays open.
 */
package com.talrarex.navisetting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.talrarex.navisetting.appstart.service.NavigationBarService;
import com.talrarex.navisetting.appstart.service.ProtectService;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        startService(new Intent(MainActivity.this, NavigationBarService.class));
        startService(new Intent(MainActivity.this, ProtectService.class));
        finish();
    }

}
