/*
 * Receives a PayChannel, as the handler of IPayService.getChannelInfo.
 */
package com.galbeto.pay.extinterface;

import com.galbeto.pay.model.PayChannel;

public interface IPayChannelHandler {
    void onResult(PayChannel channel);
}
