// Stand-in for the old WeChat SDK's API (com.tencent.mm.sdk.openapi.IWXAPI).
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	/**
	 * True when the app was registered with WeChat.
	 */
	public boolean registerApp(String appId);

	/**
	 * True when the request was handed to WeChat.
	 */
	public boolean sendReq(BaseReq req);
}
