// Stand-in for the Umeng update SDK's answer (com.umeng.update.UpdateResponse): what a newer version offers.
package com.umeng.update;

public class UpdateResponse {
	public String updateLog;
	public String path;
}
