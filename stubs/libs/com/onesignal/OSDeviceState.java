// Stand-in for the OneSignal push SDK's device state (OneSignal is not served by any registry):
// only the user (player) id that the app sends with its requests.
package com.onesignal;

public class OSDeviceState {

    private final String userId;

    OSDeviceState(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
