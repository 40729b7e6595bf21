/*
 * Maps wallet channel codes to app packages, kept in insertion order 31, 32, 33 by the linked map,
 * and to display names, both filled by addWallet at class load. getChannelByCode wraps a code and
 * its name in a new available, visible channel, and an unknown code gets a null name.
 */
package com.galbeto.pay;

import com.galbeto.pay.model.PayChannel;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Constants {
    // Channel code of each phone wallet that UnionPay's SE pay serves, to that wallet app's package
    public static final Map<Object, Object> CHANNELS_PAYWELLAT_PACKAGE = new LinkedHashMap<Object, Object>();
    private static final Map<String, String> CHANNEL_NAMES = new HashMap<String, String>();

    static {
        addWallet("31", "Samsung Pay", "com.samsung.android.spay");
        addWallet("32", "Huawei Pay", "com.huawei.wallet");
        addWallet("33", "Mi Pay", "com.miui.tsmclient");
    }

    private static void addWallet(String code, String name, String packageName) {
        CHANNELS_PAYWELLAT_PACKAGE.put(code, packageName);
        CHANNEL_NAMES.put(code, name);
    }

    public static PayChannel getChannelByCode(String code) {
        return new PayChannel(code, CHANNEL_NAMES.get(code), true, true);
    }
}
