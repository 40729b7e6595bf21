/*
 * Declares a payment provider's operations: setup from an optional argument, channel lookup,
 * starting a payment or a card addition that answers through a handler, and a hook for Activity
 * results.
 */
package com.galbeto.pay.extinterface;

import android.content.Context;
import android.content.Intent;

import com.galbeto.pay.model.PayChannel;

import java.util.Map;

public interface IPayService {
    void init(Context context, Object arg);

    PayChannel getChannelInfo(Context context, IPayChannelHandler handler);

    void pay(Context context, Map<String, Object> payInfo, IPayResultHandler handler);

    void addCardWallet(Context context, Map<String, Object> cardInfo, IAddResultHandler handler);

    void handleActivityResult(int requestCode, int resultCode, Intent data);
}
