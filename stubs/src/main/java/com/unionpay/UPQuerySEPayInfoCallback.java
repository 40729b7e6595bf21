// Stand-in for the callback of UnionPay's payment control, which no registry here serves.
package com.unionpay;

import android.os.Bundle;

public interface UPQuerySEPayInfoCallback {
    void onResult(String seName, String seType, int cardNum, Bundle ext);

    void onError(String seName, String seType, String errCode, String errDesc);
}
