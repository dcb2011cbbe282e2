package cn.seltador.ease.ui.pay;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import cn.seltador.ease.bean.WxPayBean;

import app.vip2.VipViewModel;

/**
 * The WeChat payment step: sends the order that VipViewModel prepared (its wxPayInfo) to WeChat
 * as a PayReq, hands WeChat's answer to VipViewModel.onWxPayResult and closes.
 */
public class WxPayActivity extends AppCompatActivity implements IWXAPIEventHandler {

    public VipViewModel viewModel;
    public IWXAPI api;

    public static boolean isWxInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider((ViewModelStoreOwner) getApplication()).get(VipViewModel.class);
        WxPayBean order = viewModel.getWxPayInfo().getValue();
        api = WXAPIFactory.createWXAPI(this, order.appId);
        api.registerApp(order.appId);
        PayReq req = new PayReq();
        req.appId = order.appId;
        req.partnerId = order.partnerId;
        req.prepayId = order.prepayId;
        req.packageValue = order.packageValue;
        req.nonceStr = order.nonceStr;
        req.timeStamp = order.timeStamp;
        req.sign = order.sign;
        // A request WeChat cannot take (no WeChat app) ends the way WeChat reports it.
        if (!api.sendReq(req)) {
            PayResp resp = new PayResp();
            resp.errCode = BaseResp.ErrCode.ERR_SENT_FAILED;
            onResp(resp);
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    /** WeChat's answer to the payment: 0 paid, -2 cancelled, anything else failed. */
    @Override
    public void onResp(BaseResp resp) {
        viewModel.onWxPayResult(resp.errCode);
        finish();
    }
}
