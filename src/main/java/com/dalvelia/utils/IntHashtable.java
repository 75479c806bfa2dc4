package com.dalvelia.utils;

import java.util.Hashtable;
import java.util.Iterator;

/**
 * A synchronized table keyed by int; its iterator runs over the values.
 */
public class IntHashtable<V> extends Hashtable<Integer, V> {

	public Iterator<V> iterator() {
		return values().iterator();
	}
}
