// Stand-in for OneSignal 3's startInit API (3.x does not resolve here, 4.x has another API): there
// is no push service here, so init subscribes nothing.
package com.onesignal;

import android.content.Context;

public class OneSignal {
    public enum OSInFocusDisplayOption { Notification }

    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static class Builder {
        public Builder inFocusDisplaying(OSInFocusDisplayOption displayOption) {
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean set) {
            return this;
        }

        /**
         * Does nothing here; OneSignal's init starts its SDK.
         */
        public void init() {
        }
    }
}
