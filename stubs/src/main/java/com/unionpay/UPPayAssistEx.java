// Stand-in for UnionPay's payment control, which no registry here serves: it hands the order to the
// UnionPay app, whose answer reaches the calling Activity's onActivityResult, and asks for NFC wallets.
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class UPPayAssistEx {
    private static final String UNIONPAY_PACKAGE = "com.unionpay";
    private static final int REQUEST_CODE = 10;

    public static boolean checkWalletInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(UNIONPAY_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static int startPay(Context context, String spId, String sysProvider, String tn, String mode) {
        return startSEPay(context, spId, sysProvider, tn, mode, null);
    }

    public static int startSEPay(Context context, String spId, String sysProvider, String tn, String mode,
                                 String seType) {
        if (!checkWalletInstalled(context)) {
            return -1;
        }
        Intent intent = new Intent(Intent.ACTION_MAIN).setPackage(UNIONPAY_PACKAGE)
                .putExtra("tn", tn).putExtra("mode", mode);
        if (null != seType) {
            intent.putExtra("seType", seType);
        }
        ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
        return 0;
    }

    public static void getSEPayInfo(Context context, UPQuerySEPayInfoCallback callback) {
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC)) {
            callback.onResult(null, null, 0, new Bundle());
        } else {
            callback.onError(null, null, "04", "no NFC");
        }
    }
}
