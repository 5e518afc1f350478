/*
 * Keeps no logic of its own and hands the string to APConfigHelper.strToHexStr.
 */
package com.telbevan.utils;

import com.telbevan.newapconfig.APConfigHelper;

/**
 * @作用：字符串工具
 */
public class StringUtils {

	/**
	 * 每个字节转两位小写十六进制："ab" 为 "6162"
	 */
	public static String strToHexStr(String str) {
		return APConfigHelper.strToHexStr(str);
	}
}
