/*
 * Declares no methods; IPayService.addCardWallet takes it as its handler.
 */
package com.galbeto.pay.extinterface;

public interface IAddResultHandler {
}
