/*
 * Handles WeChat SDK callbacks in a short-lived activity. onCreate reads the app id from the
 * "weiXin" third-party config JSON, creates the API object with it and passes the launching intent
 * to the SDK, which dispatches the result to onResp. onResp shows a toast for share success,
 * cancellation, denial or an unsupported operation and then closes the activity.
 */
package com.pelronor.mdLoader.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.pelronor.hybird.md.engine.util.MDModlueUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private IWXAPI api;
	private BaseResp bresp = null;
	private String weixinAppId=null;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
    	String weixinLogin=MDModlueUtil.getThirdConfigInfo("weiXin",this);
		if(!TextUtils.isEmpty(weixinLogin)){
			try {
				JSONObject wl=new JSONObject(weixinLogin);
				// A missing key or malformed JSON goes to the catch and leaves weixinAppId null.
				weixinAppId=wl.getString("apiKey");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
        api = WXAPIFactory.createWXAPI(this, weixinAppId, true);
        
        // 处理微信回调的 Intent
    	api.handleIntent(getIntent(), this);
    	super.onCreate(savedInstanceState);
    }

	@Override
	public void onReq(BaseReq req) {
		
	}

	@Override
	public void onResp(BaseResp resp) {
		
		if(resp != null){
			// A null resp keeps the previously stored response for the switch below.
			bresp = resp;
		}
		
		switch (bresp.errCode) {
		case 0:
			// 类型 2 为分享结果，其余按授权登录结果处理
			if(2 == resp.getType()){
				Toast.makeText(getApplicationContext(), "分享成功！", Toast.LENGTH_SHORT).show();
			}else{
				String code=((SendAuth.Resp)resp).code;
			}
			break;
		case -2:
			Toast.makeText(getApplicationContext(), "操作取消！", Toast.LENGTH_SHORT).show();
			break;
		case -4:
			Toast.makeText(getApplicationContext(), "拒绝分享！", Toast.LENGTH_SHORT).show();
			break;
		case -5:
			Toast.makeText(getApplicationContext(), "不支持操作！", Toast.LENGTH_SHORT).show();
			break;
		}
		
		// Runs for every error code, including codes the switch does not list, so each response
		// closes the activity.
		this.finish();
	}
}
