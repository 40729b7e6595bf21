/*
 * Sends a payment either to the unify plugin or, for channel code 603 with a "tn", to the UnionPay
 * singleton, and turns the plugin's four-digit result codes into the app's error codes. pay()
 * stores the caller's handler in a static field. One of three paths reads that field, reports the
 * result and clears it: the plugin listener, handleActivityResult, or handleResult, which gets a
 * code from the mini program callback activity. A second pay() before any result replaces the
 * stored handler, so only one payment can be pending at a time.
 */
package com.galbeto.pay.unify;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.chinaums.pppay.unify.UnifyPayListener;
import com.chinaums.pppay.unify.UnifyPayPlugin;
import com.chinaums.pppay.unify.UnifyPayRequest;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.common.MapBuilder;
import com.galbeto.pay.PayEnvUtils;
import com.galbeto.pay.extinterface.IAddResultHandler;
import com.galbeto.pay.extinterface.IPayChannelHandler;
import com.galbeto.pay.extinterface.IPayResultHandler;
import com.galbeto.pay.extinterface.IPayService;
import com.galbeto.pay.model.PayChannel;
import com.galbeto.pay.model.PayResult;
import com.galbeto.pay.uppayasset.UnionPay;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UnifyPay implements IPayService {
    // Maps the app's channel code to the unify plugin's pay channel
    private static Map<String, String> UNIFY_CHANNELS = MapBuilder.of(
            "602", "01",
            "601", "04",
            "603", "03");
    private String unionMode = "00";
    /**
     * Keyed by the plugin's result code. A code missing from both maps reaches onError as a null
     * code with a null message.
     */
    HashMap<String, String> payResultCode = new HashMap<String, String>();
    HashMap<String, String> payResultMessage = new HashMap<String, String>();


    public UnifyPay() {
        initPayResult();
    }

    /**
     * For example, plugin code "1000" becomes error "10004" with message "pay cancel", while
     * "1002", "2002", "2003" and "9999" all become "10005" with "pay error".
     */
    private void initPayResult() {
        payResultCode.put("0000", "0");
        payResultCode.put("1000", "10004");
        payResultCode.put("1001", "10007");
        payResultCode.put("1002", "10005");
        payResultCode.put("1003", "10001");

        payResultCode.put("2001", "10000");
        payResultCode.put("2002", "10005");
        payResultCode.put("2003", "10005");
        payResultCode.put("9999", "10005");


        payResultMessage.put("0000", "");
        payResultMessage.put("1000", "pay cancel");
        payResultMessage.put("1001", "argument error");
        payResultMessage.put("1002", "pay error");
        payResultMessage.put("1003", "app not install");

        payResultMessage.put("2001", "pay error");
        payResultMessage.put("2002", "pay error");
        payResultMessage.put("2003", "pay error");
        payResultMessage.put("9999", "pay error");
    }

    public final static int PLUGIN_NOT_INSTALLED = -1;
    public final static int PLUGIN_NEED_UPGRADE = 2;

    private static class SingleHolder {
        private static final UnifyPay instance = new UnifyPay();
    }

    public static UnifyPay getSingleInstance() {
        return SingleHolder.instance;
    }

    /**
     * A null or empty mode falls back to "00", and the sandbox environment replaces whatever was
     * chosen with "01".
     */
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

    }

    @Override
    public PayChannel getChannelInfo(Context context, IPayChannelHandler handler) {
        // Code "60" matches the code in the PayResult that the plugin and handleResult paths
        // report on success.
        PayChannel channel = new PayChannel("60", "unify pay", true, true);
        if (null != handler) {
            handler.onResult(channel);
        }
        return channel;
    }

    /**
     * Static, so the plugin listener and handleResult, reached through the singleton, see the same
     * handler. It is set to null after each result, so a late or repeated result stops at the null
     * checks.
     */
    private static IPayResultHandler payHandler;

    @Override
    public void pay(Context context, Map<String, Object> payInfo, IPayResultHandler handler) {
        // Rejects the request before the handler is stored, so no pending state is left behind.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            handler.onError("10000", new Exception("android sdk not support"));
            return;
        }
        // The "payments" value is turned into a string, so an Integer 602 matches "602" and
        // becomes plugin channel "01". A missing value becomes "null" and fails with "10007".
        if (!UNIFY_CHANNELS.containsKey(String.valueOf(payInfo.get("payments")))) {
            handler.onError("10007", new Exception("argument error"));
            return;
        }
        payHandler = handler;
        // The plugins are given the current activity instead of the React application context.
        if (context instanceof ReactApplicationContext) {
            context = ((ReactApplicationContext) context).getCurrentActivity();
        }
        String payChannel = UNIFY_CHANNELS.get(String.valueOf(payInfo.get("payments")));

        // Channel "603" maps to "03". When a "tn" is present, it is copied to "sign" because
        // UnionPay.pay reads the transaction number from that key. The handler is passed directly,
        // so UnionPay reports this result.
        if (payChannel.equals(UNIFY_CHANNELS.get("603"))
                && payInfo.containsKey("tn")) {
            payInfo.put("sign", payInfo.get("tn"));
            UnionPay.getSingleInstance().pay(context, payInfo, handler);
        } else {
            UnifyPayRequest request = new UnifyPayRequest();
            request.payChannel = payChannel;
            // The whole payInfo map, including "payments", is sent to the plugin as JSON.
            request.payData = new JSONObject(payInfo).toString();
            UnifyPayPlugin.getInstance(context).sendPayRequest(request);
            UnifyPayPlugin.getInstance(context).setListener(new UnifyPayListener() {
                @Override
                public void onResult(String code, String msg) {
                    // A success code is reported as channel "60". Any other code is looked up in
                    // the two maps filled by initPayment's sibling initPayResult.
                    if (code.equalsIgnoreCase("0000")) {
                        payHandler.onResult(new PayResult("60", "unify pay", null));
                    } else {
                        payHandler.onError(payResultCode.get(code), new Exception(payResultMessage.get(code)));
                    }
                    payHandler = null;
                }
            });
        }

    }

    @Override
    public void addCardWallet(Context context, Map<String, Object> cardInfo, IAddResultHandler handler) {

    }

    /**
     * Reads the "pay_result" extra. A missing intent or missing extras gives "10005", "success"
     * reports channel "3", "cancel" gives "10004", and anything else gives "10005".
     */
    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (null == payHandler) {
            return;
        }
        if (null == data || null == data.getExtras()) {
            payHandler.onError("10005", new Exception("pay error"));
            payHandler = null;
            return;
        }
        Bundle bundle = data.getExtras();
        String payResult = bundle.getString("pay_result");
        if ("success".equalsIgnoreCase(payResult)) {
            payHandler.onResult(new PayResult("3", "union pay", null));
        } else {
            if ("cancel".equalsIgnoreCase(payResult)) {
                payHandler.onError("10004", new Exception("pay cancel"));
            } else {
                payHandler.onError("10005", new Exception("pay error"));
            }
        }

        payHandler = null;
    }

    /**
     * Applies the same mapping as the plugin listener to a code delivered from outside, for
     * example "1000" becomes "10004".
     */
    public void handleResult(String code) {
        if (null == payHandler) {
            return;
        }
        if (code.equalsIgnoreCase("0000")) {
            payHandler.onResult(new PayResult("60", "unify pay", null));
        } else {
            payHandler.onError(payResultCode.get(code), new Exception(payResultMessage.get(code)));
        }
        payHandler = null;
    }
}
