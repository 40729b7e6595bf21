/*
 * Drives the UnionPay and UnifyPay services under Robolectric, faking installed apps and the NFC
 * feature through the shadow package manager. A shared Handler writes every callback into answers
 * in arrival order, and tests compare answers' text or object identity. Intents that a payment
 * starts are read back from the Activity's shadow, and results are fed in through
 * handleActivityResult with request code 10. setUp installs the UnionPay app and resets the static
 * environment to production before each test.
 */
package com.galbeto.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactApplicationContext;
import com.galbeto.pay.extinterface.IPayChannelHandler;
import com.galbeto.pay.extinterface.IPayResultHandler;
import com.galbeto.pay.model.PayChannel;
import com.galbeto.pay.model.PayResult;
import com.galbeto.pay.unify.UnifyPay;
import com.galbeto.pay.unify.aliminiapi.AlipayMiniProgramCallBackActivity;
import com.galbeto.pay.uppayasset.UnionPay;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PayServicesTest {
    private final UnionPay unionPay = UnionPay.getSingleInstance();
    private final UnifyPay unifyPay = UnifyPay.getSingleInstance();
    /**
     * Results become "code name", errors become "code message", and channels stay objects so that
     * assertSame can check identity.
     */
    private final List<Object> answers = new ArrayList<Object>();
    private final ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
    private Activity activity;
    private ReactApplicationContext reactContext;

    /** The library's caller: each answer is written down in order. */
    private final class Handler implements IPayResultHandler, IPayChannelHandler {
        @Override
        public void onResult(PayResult result) {
            answers.add(result.getCode() + " " + result.getName());
        }

        @Override
        public void onError(String code, Exception e) {
            answers.add(code + " " + e.getMessage());
        }

        @Override
        public void onResult(PayChannel channel) {
            answers.add(channel);
        }
    }

    private final Handler handler = new Handler();

    @Before
    public void setUp() {
        // Payments start intents from this resumed Activity, and onHostResume makes it the React
        // context's current one.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        reactContext = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        reactContext.onHostResume(activity);
        install("com.unionpay");
        // The environment is static, so a sandbox switch in one test would leak into the next
        // without this reset.
        PayEnvUtils.setEnv(PayEnvUtils.EnvEnum.PRODUCTION);
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        packages.installPackage(info);
    }

    /**
     * Takes the strings as key, value pairs; an empty call gives an empty map.
     */
    private static Map<String, Object> info(String... keyValues) {
        Map<String, Object> map = new HashMap<String, Object>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /** The intent that the last payment started for the UnionPay app. */
    private Intent started() {
        // Each call consumes one recorded request.
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    private String unionPayMode() {
        // Only a sign is given, so the mode extra shows the mode the service chose on its own.
        unionPay.pay(reactContext, info("sign", "tn1"), handler);
        return started().getStringExtra("mode");
    }

    @Test
    public void unionPayModeComesFromResourcesOptionsAndSandbox() {
        // initPayment("01") before init does not stick: init without options still gives 00.
        unionPay.initPayment("01");
        unionPay.init(reactContext, null);
        assertEquals("00", unionPayMode());
        // A mode in the options map is used by the next payment.
        unionPay.init(reactContext, JavaOnlyMap.of("mode", "01"));
        assertEquals("01", unionPayMode());
        // initPayment with an empty string afterwards brings the mode back to 00.
        unionPay.initPayment("");
        assertEquals("00", unionPayMode());
        // In sandbox, init gives 01, and initPayment("00") does not change it.
        PayEnvUtils.setEnv(PayEnvUtils.EnvEnum.SANDBOX);
        unionPay.init(reactContext, null);
        assertEquals("01", unionPayMode());
        unionPay.initPayment("00");
        assertEquals("01", unionPayMode());
    }

    /**
     * Flattens a channel and its wallets depth-first, for example "3 Union pay true, 31 Samsung
     * Pay true".
     */
    private static String text(PayChannel channel) {
        String text = channel.getCode() + " " + channel.getName() + " " + channel.isAvailable();
        if (null != channel.getSubChannel()) {
            for (PayChannel wallet : channel.getSubChannel()) {
                text += ", " + text(wallet);
            }
        }
        return text;
    }

    @Test
    public void unionPayChannelListsInstalledWallets() {
        // The wallet coded 32 is not installed, so only 31 and 33 appear under the UnionPay
        // channel.
        install("com.samsung.android.spay");
        install("com.miui.tsmclient");
        packages.setSystemFeature(PackageManager.FEATURE_NFC, true);
        PayChannel channel = unionPay.getChannelInfo(reactContext, handler);
        assertEquals("3 Union pay true, 31 Samsung Pay true, 33 Mi Pay true", text(channel));

        // Without NFC the wallets stay listed but unavailable, while UnionPay itself stays
        // available.
        packages.setSystemFeature(PackageManager.FEATURE_NFC, false);
        assertEquals("3 Union pay true, 31 Samsung Pay false, 33 Mi Pay false",
                text(unionPay.getChannelInfo(reactContext, handler)));
        // With the UnionPay app and both wallets removed, UnionPay is unavailable and no wallet is
        // listed.
        packages.deletePackage("com.unionpay");
        packages.deletePackage("com.miui.tsmclient");
        packages.deletePackage("com.samsung.android.spay");
        PayChannel bare = unionPay.getChannelInfo(reactContext, handler);
        assertEquals("3 Union pay false", text(bare));
        // Each call also handed the handler the very channel it returned.
        assertEquals(3, answers.size());
        assertSame(channel, answers.get(0));
        assertSame(bare, answers.get(2));
    }

    @Test
    public void unionPayHandsTheOrderToTheUnionPayApp() {
        // sign becomes the tn extra and payMode the mode; seType is set only when the info has
        // one.
        unionPay.pay(reactContext, info("sign", "tn1", "payMode", "01"), handler);
        Intent intent = started();
        assertEquals("com.unionpay tn1 01 null", intent.getPackage() + " " + intent.getStringExtra("tn") + " "
                + intent.getStringExtra("mode") + " " + intent.getStringExtra("seType"));
        unionPay.pay(reactContext, info("sign", "tn2", "seType", "02"), handler);
        assertEquals("02", started().getStringExtra("seType"));

        // A missing or empty sign is refused with 10007 and starts nothing.
        unionPay.pay(reactContext, info(), handler);
        unionPay.pay(reactContext, info("sign", ""), handler);
        assertEquals("[10007 argument error, 10007 argument error]", answers.toString());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void unionPayAnswersTheAppsResultOnce() {
        // success maps to "3 union pay" and cancel to 10004, while fail, a result without
        // pay_result, or no intent all map to 10005.
        Intent[] results = {payResult("success"), payResult("cancel"), payResult("fail"), new Intent(), null};
        for (Intent data : results) {
            unionPay.pay(reactContext, info("sign", "tn1"), handler);
            unionPay.handleActivityResult(10, Activity.RESULT_OK, data);
        }
        // With no payment pending, this extra result adds no answer.
        unionPay.handleActivityResult(10, Activity.RESULT_OK, payResult("success"));
        assertEquals("[3 union pay, 10004 pay cancel, 10005 pay error, 10005 pay error, 10005 pay error]",
                answers.toString());
    }

    private static Intent payResult(String result) {
        return new Intent().putExtra("pay_result", result);
    }

    @Test
    public void unifyPayChannel() {
        PayChannel channel = unifyPay.getChannelInfo(reactContext, handler);
        assertSame(channel, answers.get(0));
        assertEquals("60 unify pay true", text(channel));
    }

    @Test
    public void unifyPaySendsThePluginARequestOnItsChannel() {
        // Clears the log so that the plugin tag holds only this test's requests.
        ShadowLog.clear();
        // A string 602 goes out on channel 01 and a number 601 on 04, with the info sent as JSON
        // that keeps the value's type.
        for (Object payments : new Object[] {"602", 601}) {
            Map<String, Object> payInfo = info();
            payInfo.put("payments", payments);
            unifyPay.pay(reactContext, payInfo, handler);
            // The plugin answers on the main looper, which must run before answers holds the
            // reply.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("01 {\"payments\":\"602\"}", ShadowLog.getLogsForTag("UnifyPayPlugin").get(0).msg);
        assertEquals("04 {\"payments\":601}", ShadowLog.getLogsForTag("UnifyPayPlugin").get(1).msg);
        // Plugin code 1000 reaches the caller as 10004 pay cancel.
        assertEquals("[10004 pay cancel, 10004 pay cancel]", answers.toString());

        // 603 sends its tn to the UnionPay app, while a tn without payments, or 604 without a tn,
        // gives 10007.
        unifyPay.pay(reactContext, info("payments", "603", "tn", "tn9"), handler);
        assertEquals("tn9", started().getStringExtra("tn"));
        unifyPay.pay(reactContext, info("tn", "tn1"), handler);
        unifyPay.pay(reactContext, info("payments", "604"), handler);
        assertEquals("[10004 pay cancel, 10004 pay cancel, 10007 argument error, 10007 argument error]",
                answers.toString());
    }

    @Test
    public void unifyPayAnswersTheAppsResult() {
        // The last intent has a tn but no pay_result and still gives 10005.
        Intent[] results = {payResult("success"), payResult("cancel"), payResult("fail"), null,
                new Intent().putExtra("tn", "tn1")};
        for (Intent data : results) {
            unifyPay.pay(reactContext, info("payments", "603", "tn", "tn1"), handler);
            unifyPay.handleActivityResult(10, Activity.RESULT_OK, data);
        }
        assertEquals("[3 union pay, 10004 pay cancel, 10005 pay error, 10005 pay error, 10005 pay error]",
                answers.toString());
    }

    @Test
    public void alipayMiniProgramReturnAnswersThePayment() {
        // Each payment ends with a link into the callback Activity, which finishes; errCode 0000
        // gives "60 unify pay", 1003 gives 10001 and 2001 gives 10000.
        for (String code : new String[] {"0000", "1003", "2001"}) {
            unifyPay.pay(reactContext, info("payments", "603", "tn", "tn1"), handler);
            Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("app://pay?errCode=" + code));
            assertTrue(Robolectric.buildActivity(AlipayMiniProgramCallBackActivity.class, link).create().get()
                    .isFinishing());
        }
        assertEquals("[60 unify pay, 10001 app not install, 10000 pay error]", answers.toString());
    }
}
