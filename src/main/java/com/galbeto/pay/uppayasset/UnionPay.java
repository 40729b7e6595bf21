/*
 * Starts UnionPay payments through UPPayAssistEx and reports whether the channel is available,
 * with installed wallet apps as sub channels. The mode string is set by init from a resource and
 * an optional "mode" key, or by initPayment, and the sandbox environment forces "01" in both.
 * pay() can also override it for a payment with "payMode". pay() stores the handler and launches
 * either SE pay or normal pay. handleActivityResult later maps the "pay_result" extra to success,
 * cancel or error and clears the handler. getChannelInfo finds installed wallet packages, then
 * queries SE pay info asynchronously before it calls the handler.
 */
package com.galbeto.pay.uppayasset;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.galbeto.pay.Constants;
import com.galbeto.pay.PayEnvUtils;
import com.galbeto.pay.extinterface.IAddResultHandler;
import com.galbeto.pay.extinterface.IPayChannelHandler;
import com.galbeto.pay.extinterface.IPayResultHandler;
import com.galbeto.pay.extinterface.IPayService;
import com.galbeto.pay.extinterface.IUnionPay;
import com.galbeto.pay.model.PayChannel;
import com.galbeto.pay.model.PayResult;
import com.unionpay.UPPayAssistEx;
import com.unionpay.UPQuerySEPayInfoCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UnionPay implements IUnionPay, IPayService {
    public final static int PLUGIN_NOT_INSTALLED = -1;
    public final static int PLUGIN_NEED_UPGRADE = 2;
    private String unionMode = "00";

    private static class SingleHolder {
        private static final UnionPay instance = new UnionPay();
    }

    public static UnionPay getSingleInstance() {
        return SingleHolder.instance;
    }

    public void initPayment(String mode) {
        if (TextUtils.isEmpty(mode)) {
            unionMode = "00";
        } else {
            unionMode = mode;
        }
        if (PayEnvUtils.geEnv() == PayEnvUtils.EnvEnum.SANDBOX) {
            unionMode = "01";
        }
    }

    @Override
    public void init(Context context, Object arg) {
        // The resource value is the default, a "mode" key in a ReadableMap argument overrides it,
        // and the sandbox check runs last so it overrides both.
        unionMode = context.getResources().getString(R.string.UNION_MODE);
        if (null != arg && (arg instanceof ReadableMap)) {
            ReadableMap map = (ReadableMap) arg;
            if (map.hasKey("mode")) {
                unionMode = map.getString("mode");
            }
        }
        if (PayEnvUtils.geEnv() == PayEnvUtils.EnvEnum.SANDBOX) {
            unionMode = "01";
        }
    }

    @Override
    public PayChannel getChannelInfo(Context context, IPayChannelHandler handler) {
        // The top-level channel is available only when checkWalletInstalled reports the wallet
        // present.
        final PayChannel unionChannel = new PayChannel("3", "Union pay", checkSupport(context), true);
        Context activity = context instanceof ReactApplicationContext
                ? ((ReactApplicationContext) context).getCurrentActivity() : context;
        // Installed wallet packages are checked with the passed context, not with the resolved
        // activity.
        final List<PayChannel> list = checkWellat(context);
        // With no wallets installed, the handler is called synchronously before the method
        // returns.
        if (list.isEmpty()) {
            handler.onResult(unionChannel);
            return unionChannel;
        }
        unionChannel.setSubChannel(list);

        // Otherwise the channel is returned at once and the handler gets the same object later
        // from the callback. Sub channels may be marked unavailable on the returned object after
        // the caller has it.
        UPPayAssistEx.getSEPayInfo(activity, new UPQuerySEPayInfoCallback() {
            @Override
            public void onResult(String seName, String seType, int cardNum, Bundle ext) {
                if (null != handler) {
                    handler.onResult(unionChannel);
                }
            }

            @Override
            public void onError(String seName, String seType, String errCode, String errDesc) {
                // Mark all wallet sub channels unavailable on this error code
                if (errCode.endsWith("04")) {
                    for (PayChannel channel:
                         unionChannel.getSubChannel()) {
                        channel.setAvailable(false);
                    }
                }
                if (null != handler) {
                    handler.onResult(unionChannel);
                }
            }
        });
        return unionChannel;
    }

    /**
     * An instance field on the singleton. It is set by pay() and cleared after
     * handleActivityResult reports a result.
     */
    private IPayResultHandler payHandler;

    @Override
    public void pay(Context context, Map<String, Object> payInfo, IPayResultHandler handler) {
        // "sign" must be a non-empty String. A value of another type fails the cast with
        // ClassCastException.
        if (!payInfo.containsKey("sign") || TextUtils.isEmpty((String) payInfo.get("sign"))) {
            handler.onError("10007", new Exception("argument error"));
            return;
        }

        // "payMode" replaces the stored mode, and the new mode stays in effect for later payments
        // on the singleton.
        if (payInfo.containsKey("payMode")) {
            unionMode = (String) payInfo.get("payMode");
        }

        String tn = (String) payInfo.get("sign");
        payHandler = handler;
        if (context instanceof ReactApplicationContext) {
            context = ((ReactApplicationContext) context).getCurrentActivity();
        }

        // A "seType" key selects SE pay with that type. Without it the normal UnionPay flow
        // starts.
        if (payInfo.containsKey("seType")) {
            startSEPay(context, tn, (String) payInfo.get("seType"), unionMode);
        } else {
            startPay(context, tn, unionMode);
        }
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (null == payHandler) {
            return;
        }
        if (null == data) {
            payHandler.onError("10005", new Exception("pay error"));
            payHandler = null;
            return;
        }
        Bundle bundle = data.getExtras();
        String payResult = "not found";
        // Extras that are missing, empty or without "pay_result" leave "not found", which falls
        // through to the "10005" error branch.
        if (null != bundle && !bundle.isEmpty() && bundle.containsKey("pay_result")) {
            payResult = bundle.getString("pay_result");
        }
        if (payResult.equalsIgnoreCase("success")) {
            payHandler.onResult(new PayResult("3", "union pay", null));
        } else {
            if (payResult.equalsIgnoreCase("cancel")) {
                payHandler.onError("10004", new Exception("pay cancel"));
            } else {
                payHandler.onError("10005", new Exception("pay error"));
            }
        }

        payHandler = null;
    }

    @Override
    public void pay(Context context, Map<String, Object> payInfo, IPayResultHandler handler, String reserved) {

    }

    @Override
    public void addCardWallet(Context context, Map<String, Object> cardInfo, IAddResultHandler handler)  {
    }

    /**
     * Passes the field unionMode. pay() also supplies that field as mode, so the two values match.
     */
    private int startPay(Context activity, final String tn, final String mode) {
        return UPPayAssistEx.startPay(activity, null, null, tn, unionMode);
    }

    private int startSEPay(Context activity, final String tn,
                           final String seType, final String mode) {
        return UPPayAssistEx.startSEPay(activity, null, null, tn, mode,
                seType);
    }

    public boolean checkSupport(Context activity) {
        return UPPayAssistEx.checkWalletInstalled(activity);
    }

    /**
     * Collects all installed package names, then adds the channel for each key of
     * Constants.CHANNELS_PAYWELLAT_PACKAGE whose package value is installed. The list is empty
     * when none match, and its order follows the map's iteration order.
     */
    public List<PayChannel> checkWellat(Context activity) {
        List<PayChannel> list = new ArrayList<PayChannel>();
        PackageManager packageManager = activity.getPackageManager();
        List<PackageInfo> pinfos = packageManager.getInstalledPackages(0);
        List<String> packageNames = new ArrayList<String>();
        if (pinfos != null) {
            for (int i = 0; i < pinfos.size(); i++) {
                packageNames.add(pinfos.get(i).packageName);
            }
        }
        for (Map.Entry<Object, Object> entry :
                Constants.CHANNELS_PAYWELLAT_PACKAGE.entrySet()
        ) {
            if (packageNames.contains(entry.getValue())) {
                list.add(Constants.getChannelByCode((String) entry.getKey()));
            }
        }
        return list;
    }
}
