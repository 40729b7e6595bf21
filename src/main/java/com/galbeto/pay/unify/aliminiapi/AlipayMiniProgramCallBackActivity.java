/*
 * Receives the return from an Alipay mini program, passes the URI's errCode query parameter to
 * UnifyPay.handleResult through the singleton, and then closes itself.
 */
package com.galbeto.pay.unify.aliminiapi;

import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.galbeto.pay.unify.UnifyPay;

public class AlipayMiniProgramCallBackActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (null != getIntent()) {
            Uri uri = getIntent().getData();
            String code = uri.getQueryParameter("errCode");
            UnifyPay.getSingleInstance().handleResult(code);
        }
        finish();
    }
}
