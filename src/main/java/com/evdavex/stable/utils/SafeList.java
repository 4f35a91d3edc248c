package com.evdavex.stable.utils;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 遍历时可以增删元素的列表
 */
public class SafeList<E> extends CopyOnWriteArrayList<E> {
}
