/*
 * Response types implement deSerialize to build an instance of the given class from JSON text.
 */
package com.torralia.viewer.http;

public interface HttpResponse {

    <T extends HttpResponse> T deSerialize(String respJson, Class<T> responseClazz);

}
