// Stand-in for ChinaUMS' unified pay plugin, which no registry here serves: no wallet app can pay
// here, so it logs each request and answers it on the main thread as cancelled ("1000").
package com.chinaums.pppay.unify;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class UnifyPayPlugin {
    private static UnifyPayPlugin instance;
    private UnifyPayListener listener;

    public static synchronized UnifyPayPlugin getInstance(Context context) {
        if (null == instance) {
            instance = new UnifyPayPlugin();
        }
        return instance;
    }

    public void sendPayRequest(UnifyPayRequest request) {
        Log.i("UnifyPayPlugin", request.payChannel + " " + request.payData);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (null != listener) {
                    listener.onResult("1000", "no wallet app can pay here");
                }
            }
        });
    }

    public void setListener(UnifyPayListener listener) {
        this.listener = listener;
    }
}
