/*
 * Pass-through coding: encode and decode return their argument as it is, and decodeReply parses a
 * trimmed reply into a JSONObject.
 */
package com.xh.judicature.service;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The coding that request values and replies pass through between the app and its server. Values
 * travel as plain UTF-8 text; a reply is a JSON object.
 */
public class CodeUtils {

	public static String encode(String value) {
		return value;
	}

	public static String decode(String value) {
		return value;
	}

	/**
	 * Returns null for a reply that is not a JSON object.
	 */
	public static JSONObject decodeReply(String reply) {
		if (reply == null) {
			return null;
		}
		try {
			// Surrounding whitespace is trimmed first; a JSON array or plain text throws
			// JSONException and yields null.
			return new JSONObject(reply.trim());
		} catch (JSONException e) {
			return null;
		}
	}
}
