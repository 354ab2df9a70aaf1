/*
 * Unwraps a "return" envelope before JsonSerializer parses a response into the requested class.
 */
package com.torralia.viewer.cloud.response;

import com.torralia.viewer.http.HttpResponse;
import com.torralia.viewer.http.JsonSerializer;

import org.json.JSONException;
import org.json.JSONObject;

public class IchanoinfoResp implements HttpResponse {

	/**
	 * Text containing the word return anywhere is parsed, so {"return":{"code":0}} becomes
	 * {"code":0}. On any JSONException, such as no object under that key, the original text passes
	 * through unchanged.
	 */
	private String preproccessJsonText(String text) {
		if (text != null && text.contains("return")) {
			try {
				JSONObject jsonObject = new JSONObject(text);
				JSONObject returnObject = jsonObject.getJSONObject("return");
				text = returnObject.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return text;
	}

	@Override
	public <T extends HttpResponse> T deSerialize(String targetText,
			Class<T> clazz) {
		return JsonSerializer.deSerialize(preproccessJsonText(targetText),
				clazz);
	}
}
