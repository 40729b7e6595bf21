/*
 * Carries a payment outcome as a code, a name such as "pay cancel", and an untyped data value, all
 * fixed when built.
 */
package com.galbeto.pay.model;

public class PayResult {
    private final String code;
    private final String name;
    private final Object data;

    public PayResult(String code, String name, Object data) {
        this.code = code;
        this.name = name;
        this.data = data;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
