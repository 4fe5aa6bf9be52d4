/*
 * Lazily creates one WeChat SDK API object, registered with the app id, and one PayClient, and
 * keeps both in the shared INSTANCE. payByWx checks the supported API level of the installed app.
 * It then copies the order fields from the JSON into a PayReq and sends it.
 */
package com.synotor.bluemango.util;

import android.content.Context;
import android.widget.Toast;

import com.synotor.bluemango.MainApplication;
import com.synotor.bluemango.android.R;
import com.synotor.bluemango.ui.base.BaseActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

import app.logging.Logger;

public class WeChatPayManager {

  public static WeChatPayManager INSTANCE = new WeChatPayManager();

  private PayClient payClient;
  private IWXAPI wxApi;

  private WeChatPayManager() {
    // no-op
  }

  private void initPayClient(BaseActivity activity) {
    // The first activity passed wins; later calls reuse that PayClient even when given another
    // activity.
    if (payClient != null) {
      Logger.info("pay client already init.");
      return;
    }
    payClient = new PayClient(activity);
  }

  public PayClient getPayClient(BaseActivity activity) {
    initPayClient(activity);
    return payClient;
  }

  public IWXAPI getWxApi() {
    initWxApi();
    return wxApi;
  }

  public void initWxApi() {
    if (wxApi != null) {
      Logger.info("wx api already init.");
      return;
    }
    wxApi = WXAPIFactory.createWXAPI(MainApplication.getAppContext(), "YOUR_WX_APP_ID");
    wxApi.registerApp("YOUR_WX_APP_ID");
  }

  public void payByWx(Context context, JSONObject data, PayClient.Callback callback) {
    boolean payWXSupported = getWxApi().getWXAppSupportAPI() >= 570425345;
    // Below the required level the callback runs, a toast shows and nothing is sent.
    if (!payWXSupported) {
      callback.run();
      Toast.makeText(context, R.string.pay_wx_version_not_support, Toast.LENGTH_SHORT).show();
      return;
    }

    Logger.info("payByWx, send request");
    PayReq req = new PayReq();
    // A missing field aborts with no request sent and no callback; packageValue is fixed, and the
    // other fields come from the JSON.
    try {
      req.appId = data.getString("appid");
      req.partnerId = data.getString("partnerid");
      req.prepayId = data.getString("prepayid");
      req.packageValue = "Sign=WXPay";
      req.nonceStr = data.getString("noncestr");
      req.timeStamp = data.getString("timestamp");
      req.sign = data.getString("sign");
    } catch (JSONException e) {
      e.printStackTrace();
      return;
    }

    getWxApi().sendReq(req);
  }

}
