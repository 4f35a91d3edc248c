/*
 * An empty interface that declares no methods.
 */
package com.evdavex.stable.util;

public interface LoadListener {
}
