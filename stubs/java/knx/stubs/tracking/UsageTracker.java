// Stand-in for the usage-tracking service, written for this project: it sends nothing anywhere.
package knx.stubs.tracking;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Accepts the usage-tracking calls and only logs them while tracking is enabled.
 */
public class UsageTracker {
    private static final String TAG = UsageTracker.class.getName();

    private boolean enabled = false;

    public void setContext(Context context) {
        // Nothing is sent, so no context is kept.
    }

    public void setGaEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void trackActivityStart(Activity activity) {
        if (enabled) {
            Log.d(TAG, "activity start: " + activity.getClass().getSimpleName());
        }
    }

    public void trackActivityStop(Activity activity) {
        if (enabled) {
            Log.d(TAG, "activity stop: " + activity.getClass().getSimpleName());
        }
    }

    public void trackEvent(String category, String action, String label, int value) {
        if (enabled) {
            Log.d(TAG, "event: " + category + " " + action + " " + label + " " + value);
        }
    }
}
