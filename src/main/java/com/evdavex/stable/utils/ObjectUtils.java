/*
 * Returns an object's identity hash, ignoring any overridden hashCode.
 */
package com.evdavex.stable.utils;

public final class ObjectUtils {

	public static int idOf(Object object) {
		return System.identityHashCode(object);
	}
}
