/*
 * Builds handlers by reflection from a handler class: create makes a new handler per dynamic path,
 * records it under that path and wraps it in a provider, while iterator(event, suffix) lazily
 * builds one separate handler on first use and delegates to its provider.
 */
package com.dalvelia.event.internal.handlerprov;

import com.dalvelia.event.IDynamicEventHandler;
import com.dalvelia.event.IDynamicEventHandlerProvider;
import com.dalvelia.event.IEvent;
import com.dalvelia.event.IEventHandler;
import com.dalvelia.event.IEventHandlerProvider;
import com.dalvelia.utils.itr.EmptyIterator;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DynamicEventConstructor<T extends IEventHandler> implements IDynamicEventHandlerProvider<T> {
    protected IEventHandlerProvider<T> instance;
    protected Class<T> constr;
    /**
     * Handlers made by create, keyed by dynamic path; a repeated path replaces the earlier entry,
     * and handlers() walks these entries.
     */
    protected Map<String,T> instances = new HashMap<String,T>();

    public DynamicEventConstructor(Class<T> constr) {
        this.constr = constr;
    }

    @Override
    public IEventHandlerProvider<T> create(String dynPath, Map<String, Object> dynShared) throws ReflectiveOperationException {
        T inst = constr.newInstance();
        instances.put(dynPath, inst);
        // Only IDynamicEventHandler implementations receive the path and the shared map.
        if (inst instanceof IDynamicEventHandler) {
            ((IDynamicEventHandler) inst).setSharedInfo(dynPath, dynShared);
        }
        return new DefaultEventHandlerProvider<T>(inst);
    }

    @Override
    public Iterator<Map.Entry<String,T>> handlers() {
        return instances.entrySet().iterator();
    }

    @Override
    public Iterator<T> iterator(IEvent event, String suffix) {
        try {
            if (instance == null) {
                T inst = constr.newInstance();
                instance = new DefaultEventHandlerProvider<T>(inst);
            }
            return instance.iterator(event, suffix);
        } catch (ReflectiveOperationException roe) {
            roe.printStackTrace();
            return EmptyIterator.emptyIterator();
        }
    }

    @Override
    public Iterator<T> iterator() {
        return null;
    }
    
}
