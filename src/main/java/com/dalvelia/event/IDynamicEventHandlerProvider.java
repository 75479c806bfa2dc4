package com.dalvelia.event;

import java.util.Iterator;
import java.util.Map;

/**
 * Provider that builds further providers for dynamic path segments. Because create may fail with
 * ReflectiveOperationException, callers must handle that.
 */
public interface IDynamicEventHandlerProvider<T extends IEventHandler> extends IEventHandlerProvider<T> {

	/**
	 * Creates a IDynamicEventHandlerProvider of the type handled by the calling IEventHandlerProvider.
	 *
	 * @param dynPath the key that the dynamic path segment stands for
	 * @param info shared information for the created provider
	 * @return a dynamic provider for the caller's handler type
	 */
	public IEventHandlerProvider<T> create(String dynPath, Map<String, Object> info) throws ReflectiveOperationException;
	
	/**
	 * Give an iterator over all available events handlers of the first level. Inner handlers are ignored.
	 */
	public Iterator<Map.Entry<String, T>> handlers();
}
