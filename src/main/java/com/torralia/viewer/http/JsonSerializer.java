/*
 * Converts JSON text to objects and back, each static method delegating to one shared Gson with
 * default settings.
 */
package com.torralia.viewer.http;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * JSON to and from beans through one shared Gson.
 */
public class JsonSerializer {
	private static final Gson gson = new Gson();

	public static <T> T deSerialize(String json, Class<T> cls) {
		return gson.fromJson(json, cls);
	}

	/**
	 * Use this for generic targets, whose Type keeps element types that a Class loses.
	 */
	public static <T> T deSerialize(String json, Type type) {
		return gson.fromJson(json, type);
	}

	public static String serialize(Object o) {
		return gson.toJson(o);
	}
}
