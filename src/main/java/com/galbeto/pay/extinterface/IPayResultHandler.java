/*
 * Receives a payment's outcome: a PayResult, or an error code with its exception.
 */
package com.galbeto.pay.extinterface;

import com.galbeto.pay.model.PayResult;

public interface IPayResultHandler {
    void onResult(PayResult result);

    void onError(String code, Exception e);
}
