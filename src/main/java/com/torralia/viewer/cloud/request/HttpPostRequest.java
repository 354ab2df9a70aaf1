/*
 * Base for POST requests: it fixes the method, leaves the URL null for subclasses to supply, and
 * serializes the runtime object as the JSON body.
 */
package com.torralia.viewer.cloud.request;

import com.torralia.viewer.http.HttpRequest;
import com.torralia.viewer.http.JsonSerializer;

public class HttpPostRequest implements HttpRequest {
	@Override
	public String requestMethod() {
		return "POST";
	}

	@Override
	public String requestUrl() {

		return null;
	}

	@Override
	public String requestBody() {
		return JsonSerializer.serialize(this);
	}
}
