/*
 * Non-instantiable holder that returns a typed empty iterator from Collections.
 */
package com.dalvelia.utils.itr;

import java.util.Collections;
import java.util.Iterator;

public final class EmptyIterator {

	private EmptyIterator() { }

	public static <T> Iterator<T> emptyIterator() {
		return Collections.emptyIterator();
	}
}
