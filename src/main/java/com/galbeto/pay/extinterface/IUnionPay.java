/*
 * Pay entry like IPayService.pay, plus one extra string argument.
 */
package com.galbeto.pay.extinterface;

import android.content.Context;

import java.util.Map;

public interface IUnionPay {
    void pay(Context context, Map<String, Object> payInfo, IPayResultHandler handler, String reserved);
}
