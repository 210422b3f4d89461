/*
 * Connects Umeng analytics (MobclickAgent) to the hybrid web module. init reads the "umeng"
 * third-party config, starts analytics with the app key and channel it holds, then records a
 * resume, and clean records the matching pause before base cleanup. handleCallback wraps an id,
 * data and error code in a CallbackInfo for the base class's excuteCallback.
 */
package com.pelronor.hybird.module.mdUmeng;

import android.content.Context;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;
import com.pelronor.hybird.md.engine.bridge.MDModule;
import com.pelronor.hybird.md.engine.entity.CallbackInfo;
import com.pelronor.hybird.md.engine.util.MDModlueUtil;
import com.pelronor.hybird.md.engine.webview.MDWebview;

import org.json.JSONException;
import org.json.JSONObject;

public class MDUmeng extends MDModule {

	private String Appkey = "";
	private String channel = "";

	public MDUmeng(Context context, MDWebview webView) {
		super(context, webView);
	}

	public void init(String params, String cbId) {
		MobclickAgent.setScenarioType(mContext, MobclickAgent.EScenarioType.E_UM_NORMAL);
		String value = MDModlueUtil.getThirdConfigInfo("umeng", mContext);
		if (!TextUtils.isEmpty(value)){
			try {
				JSONObject jsobj = new JSONObject(value);
				// A missing key makes getString throw JSONException, so a field read before it
				// keeps its new value while the ones after it stay empty.
				Appkey = jsobj.getString("android_app_key");
				channel = jsobj.getString("android_channelid");

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		MobclickAgent.UMAnalyticsConfig umAnalyticsConfig  = new MobclickAgent.UMAnalyticsConfig(mContext, Appkey, channel);
		MobclickAgent.startWithConfigure(umAnalyticsConfig);
		// Pairs with the onPause call in clean, so init is expected to run before clean.
		MobclickAgent.onResume(mContext);
	}

	@Override
	public void clean() {
		MobclickAgent.onPause(mContext);
		super.clean();
	}
	/**
	 * 使用callback接口返回数据
	 */
	public void handleCallback(String callbackId, String data,
							   String errorCode) {
		CallbackInfo callbackinfo = new CallbackInfo();
		callbackinfo.callbackId = callbackId;
		callbackinfo.data = data;
		callbackinfo.error = errorCode;
		excuteCallback(callbackinfo);
	}

}
