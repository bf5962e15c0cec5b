// Stand-in for the JPush (Jiguang) push SDK, a service that cannot be had here: it holds only the
// members the app calls. The push service's background service, which the app extends.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
