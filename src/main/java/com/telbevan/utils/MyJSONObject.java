/*
 * Adds only two constructors, empty and from a map, over JSONObject.
 */
package com.telbevan.utils;

import java.util.Map;

import org.json.JSONObject;

/**
 * @作用：请求参数用的 JSONObject，toString() 为紧凑格式
 */
public class MyJSONObject extends JSONObject {

	public MyJSONObject() {
		super();
	}

	public MyJSONObject(Map<String, Object> map) {
		super(map);
	}
}
