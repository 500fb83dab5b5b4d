/*
 * Reports the feature as available unless the SIM is ready and its operator string passes the
 * StringUtils.startsWith check against either of the two listed codes.
 */
package com.sonyericsson.androidapp.smart.app.backend.widget;

import org.apache.commons.lang3.StringUtils;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.sonyericsson.zwooshi.android.app.backend.api.FeatureAvailability;

public final class SimOperatorCheck implements FeatureAvailability {
    @Override
    public final boolean isAvailable(Context context) 
    {
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        boolean isValid = true;
        // When the SIM is absent or not ready, the operator is never read and the check returns
        // true.
        if (telephonyManager.getSimState()==TelephonyManager.SIM_STATE_READY)
        {
          String simOperator = telephonyManager.getSimOperator(); 
          String msg = "simOperator "+simOperator;
          // SIM operators 460 and 461 are excluded
          if (StringUtils.startsWith(simOperator, "460") || StringUtils.startsWith(simOperator, "461")) 
          {
            isValid = false;
          }
        }
        return isValid;
    }
}
