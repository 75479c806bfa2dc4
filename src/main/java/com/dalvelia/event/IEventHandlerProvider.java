/*
 * Iterable handler source that can also yield handlers chosen for a given event and path.
 */
package com.dalvelia.event;

import java.util.Iterator;

public interface IEventHandlerProvider<T extends IEventHandler> extends Iterable<T> {
	Iterator<T> iterator(IEvent event, String pathInfo);
}
