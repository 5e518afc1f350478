/*
 * Keeps no logic of its own and hands the hex to APConfigHelper.hexStrToStr.
 */
package com.telbevan.utils;

import com.telbevan.newapconfig.APConfigHelper;

/**
 * @作用：通用工具
 */
public class Utils {

	/**
	 * 十六进制字符串转字符串 (奇数长度时丢弃末位，非十六进制字符不抛异常)
	 */
	public static String hexStringToString(String hex) {
		return APConfigHelper.hexStrToStr(hex);
	}
}
