/*
 * Holds a fixed list of handlers and offers all of them for any event.
 */
package com.dalvelia.event.internal.handlerprov;

import com.dalvelia.event.IEvent;
import com.dalvelia.event.IEventHandler;
import com.dalvelia.event.IEventHandlerProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class DefaultEventHandlerProvider<T extends IEventHandler> implements IEventHandlerProvider<T> {
    /**
     * The single-handler constructor stores an immutable one-element list. The collection
     * constructor copies into a new ArrayList, so later changes to the caller's collection are not
     * seen.
     */
    protected List<T> handlers;

    public DefaultEventHandlerProvider(T handler) {
        handlers = Collections.singletonList(handler);
    }

    public DefaultEventHandlerProvider(Collection<T> handlers) {
        this.handlers = new ArrayList<T>(handlers);
    }

    @Override
    public Iterator<T> iterator() {
        return handlers.iterator();
    }

    // Every held handler is offered, whatever the event or suffix.
    @Override
    public Iterator<T> iterator(IEvent event, String suffix) {
        return iterator();
    }
}
