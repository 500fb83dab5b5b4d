/*
 * Reports this app's network traffic since the previous call. It stores the cumulative per-UID
 * byte counters from TrafficStats in the default shared preferences and subtracts the stored
 * values from the current ones.
 */
package com.sonyericsson.androidapp.smart.app.backend.traffic;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.TrafficStats;
import android.preference.PreferenceManager;

import com.sonyericsson.zwooshi.android.app.backend.api.analytics.TrafficCount;
import com.sonyericsson.zwooshi.android.app.backend.api.analytics.TrafficSource;

public final class TrafficStatsProvider implements TrafficSource {
    private final Context context;

    public TrafficStatsProvider(Context context) {
        this.context = context;
    }
    
    @Override
    public final TrafficCount getTraffic() {
        int self_uid = this.context.getApplicationInfo().uid;
        TrafficCount count = null;
        long tx = TrafficStats.getUidTxBytes(self_uid);
        long rx = TrafficStats.getUidRxBytes(self_uid);
        
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this.context);
        long previous_tx = settings.getLong("traffic_tx_bytes", 0);
        long previous_rx = settings.getLong("traffic_rx_bytes", 0);
        
        // The new counters are saved before the check below, so even a call that returns null sets
        // the baseline for the next call.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.context).edit();
        editor.putLong("traffic_tx_bytes", tx);
        editor.putLong("traffic_rx_bytes", rx);
        editor.commit();
        // A stored 0 means there was no earlier reading, so the first call returns null. Example:
        // stored tx 1000 and current tx 1500 give a tx count of 500. Counters below the stored
        // ones have started again from 0 after a reboot, so all of their count is new.
        if (previous_tx != 0 && previous_rx != 0) 
        {
            count = new TrafficCount((int)(tx < previous_tx ? tx : tx - previous_tx),
                    (int)(rx < previous_rx ? rx : rx - previous_rx));
        }
        
        return count;
    }

}
