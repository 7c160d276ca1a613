/*
 * Stand-in for Firebase Cloud Messaging's push message. The message is a Bundle as the push
 * service delivers it: "from", the notification under "gcm.notification.*" keys, and the data
 * payload as every other key that isn't the service's own ("google.*", "gcm.*", "collapse_key").
 */
package d.d.b.e;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class b_2 {
    public static final String NOTIFICATION_BODY = "gcm.notification.body";

    public final Bundle b;

    public b_2(Bundle bundle) {
        this.b = bundle;
    }

    /** The data payload. */
    public Map<String, String> a() {
        Map<String, String> data = new HashMap<String, String>();
        for (String key : b.keySet()) {
            if (!key.equals("from") && !key.equals("collapse_key")
                    && !key.startsWith("google.") && !key.startsWith("gcm.")) {
                data.put(key, String.valueOf(b.get(key)));
            }
        }
        return data;
    }

    /** The notification part, or null for a message that carries data alone. */
    public Notification b() {
        return b.containsKey(NOTIFICATION_BODY) ? new Notification(b.getString(NOTIFICATION_BODY)) : null;
    }

    public static class Notification {
        public final String a;

        public Notification(String text) {
            this.a = text;
        }
    }
}
