/*
 * Gives HttpApi.doHttpRequest a request's method ("GET" or "POST"), URL and body.
 */
package com.torralia.viewer.http;

public interface HttpRequest {

    String requestMethod();

    String requestUrl();

    String requestBody();
}
