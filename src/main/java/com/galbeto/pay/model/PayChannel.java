/*
 * Describes one payment channel with a code, name and visible flag fixed at construction, an
 * availability flag that can change later, and an optional list of child channels, such as the
 * wallets under one provider.
 */
package com.galbeto.pay.model;

import java.util.List;

public class PayChannel {
    private final String code;
    private final String name;
    private boolean available;
    private final boolean visible;
    private List<PayChannel> subChannel;

    public PayChannel(String code, String name, boolean available, boolean visible) {
        this.code = code;
        this.name = name;
        this.available = available;
        this.visible = visible;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    /**
     * Null until setSubChannel is called; the list passed in is stored as given, not copied.
     */
    public List<PayChannel> getSubChannel() {
        return subChannel;
    }

    public void setSubChannel(List<PayChannel> subChannel) {
        this.subChannel = subChannel;
    }
}
