package com.dalvelia.event.internal.handlerprov;

import com.dalvelia.event.IEvent;
import com.dalvelia.event.IEventHandler;
import com.dalvelia.event.IEventHandlerProvider;

import java.util.Iterator;

/** Just a class to create a IHandlerProvider that receives a prefix string that will be cropped out of a normal path by the time invoking the original IEventHandlerProvider.
 */
public class DynamicSubPathProvider<T extends IEventHandler> implements IEventHandlerProvider<T> {
    protected IEventHandlerProvider<T> prov;
    protected String prefix;
    
    public DynamicSubPathProvider(IEventHandlerProvider<T> prov, String prefix) {
        this.prov = prov;
        this.prefix = prefix;
    }

    @Override
    public Iterator<T> iterator() {
        return null;
    }

    @Override
    public Iterator<T> iterator(IEvent event, String suffix) {
        String subPath = suffix.substring(prefix.length() + 1);
        if (prov instanceof DynamicEventHandlerProvider) {
            return ((DynamicEventHandlerProvider) prov).iterator(event, subPath, true);
        } else {
            return prov.iterator(event, subPath);
        }
    }

}
