package com.dalvelia.utils.itr;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An iterator over exactly one item.
 */
public class SingleItemIterator<T> implements Iterator<T> {
	protected T item;
	/**
	 * Only this flag tracks state, so a null item is still returned once; the second call to next
	 * throws, as the Iterator contract requires.
	 */
	protected boolean done = false;

	public SingleItemIterator(T item) {
		this.item = item;
	}

	@Override
	public boolean hasNext() {
		return !done;
	}

	@Override
	public T next() {
		if( done )
			throw new NoSuchElementException();
		done = true;
		return item;
	}
}
