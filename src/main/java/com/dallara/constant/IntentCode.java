/*
 * Integer codes: RESULT_OK takes Activity.RESULT_OK's value, and REQUEST_FOR_CLIP is fixed at
 * 5001.
 */
package com.dallara.constant;

import android.app.Activity;

public class IntentCode {
    public static final int RESULT_OK = Activity.RESULT_OK;
    public static final int REQUEST_FOR_CLIP = 5001;
}
