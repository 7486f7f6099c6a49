/*
 * Builds a random UUID and strips its four hyphens, leaving 32 hex characters.
 */
package com.iflytek.common.util;

import java.util.UUID;

/**
 * 生成唯一识别码工具
 *
 */
public class UuidUtils
{
	/**
	 * 生成唯一标示符
	 * @return String
	 */
	public static String generateUuid() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
