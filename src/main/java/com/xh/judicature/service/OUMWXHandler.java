/*
 * Sends plain text to WeChat through one shared IWXAPI. sendWeiXin wraps the text in a message
 * request and passes it to getIWXAPI, which creates and registers the API on its first call.
 */
package com.xh.judicature.service;

import android.content.Context;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;

public class OUMWXHandler {
	private static final String apiid = "YOUR_WECHAT_APP_ID";
	private static IWXAPI api;
	
	
	
	public static IWXAPI getIWXAPI(Context context) {
		// Only the first call creates and registers the API. Later calls reuse it and ignore their
		// context argument.
		if (api == null) {
			api = WXAPIFactory.createWXAPI(context, apiid);
			api.registerApp(apiid);
		}
		return api;
	}
	
	
	public static void sendWeiXin(Context context, String message, boolean isTimelineCb) {
		WXTextObject textObj = new WXTextObject();
        textObj.text = message;
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.description = message;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the request's transaction id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // true posts to the timeline scene and false posts to a chat session.
        req.scene = isTimelineCb ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        getIWXAPI(context).sendReq(req);
	}
	
}
