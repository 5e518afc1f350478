/*
 * Adds nothing; only the no-argument constructor of com.telbevan.utils.MyJSONObject.
 */
package com.telbevan.concept.lian.utils;

/**
 * @作用：App 请求参数用的 JSONObject
 */
public class MyJSONObject extends com.telbevan.utils.MyJSONObject {

	public MyJSONObject() {
		super();
	}
}
