// Stand-in for com.google.firebase.iid.FirebaseInstanceIdService (Firebase Instance ID). Nothing
// calls onTokenRefresh by itself: a run or test calls it on the app's service.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
