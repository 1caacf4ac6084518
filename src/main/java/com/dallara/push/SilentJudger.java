/*
 * Decides whether alerts should be muted: true only during late-night or morning hours while the
 * screen is off.
 */
package com.dallara.push;

import android.content.Context;
import android.os.PowerManager;

import com.dallara.base.BaseApplication;

import java.util.Calendar;

public class SilentJudger {
    
    public static boolean shouldSlient() {
        PowerManager pw = (PowerManager) BaseApplication.getInstance().getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn = pw.isScreenOn();
        Calendar cal = Calendar.getInstance();
        // The range covers 22:00–23:59 and 00:00–08:59, because hour 8 passes the <= 8 test. At
        // 08:30 with the screen off the result is true; at 08:30 with the screen on, or at 09:00,
        // it is false.
        if (cal.get(Calendar.HOUR_OF_DAY) >= 22 || cal.get(Calendar.HOUR_OF_DAY) <= 8) {
            if (!isScreenOn) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        } 
    }
    
}
