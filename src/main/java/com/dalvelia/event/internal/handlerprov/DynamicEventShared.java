/*
 * Caches one provider per dynamic key, creating it on first request through the base provider's
 * create and handing each creation the same shared map.
 */
package com.dalvelia.event.internal.handlerprov;

import com.dalvelia.event.IDynamicEventHandlerProvider;
import com.dalvelia.event.IEventHandler;
import com.dalvelia.event.IEventHandlerProvider;

import java.util.HashMap;
import java.util.Map;

public class DynamicEventShared<T extends IEventHandler> {
    protected Map<String, IEventHandlerProvider<T>> created = new HashMap<>();
    protected Map<String, Object> shared = new HashMap<>();

    public IEventHandlerProvider<T> getOrCreate(IEventHandlerProvider<T> provider, String dyn, String eventSuffix) throws ReflectiveOperationException {
        IEventHandlerProvider<T> c = created.get(dyn);
        if (c != null) {
            return c;
        }
        // The base provider must implement IDynamicEventHandlerProvider, or this cast throws
        // ClassCastException.
        IDynamicEventHandlerProvider<T> d = (IDynamicEventHandlerProvider<T>) provider;
        IEventHandlerProvider<T> p = d.create(dyn, shared);
        created.put(dyn, p);
        return p;
    }

}
