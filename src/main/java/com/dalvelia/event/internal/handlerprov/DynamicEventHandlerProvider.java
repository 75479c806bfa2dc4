package com.dalvelia.event.internal.handlerprov;

import com.dalvelia.event.EventManager;
import com.dalvelia.event.IEvent;
import com.dalvelia.event.IEventHandler;
import com.dalvelia.event.IEventHandlerProvider;
import com.dalvelia.utils.itr.EmptyIterator;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Registry node for a wildcard path. On an event, it registers a provider under the concrete key
 * taken from the event's remaining path, once per key.
 */
public class DynamicEventHandlerProvider<T extends IEventHandler> implements IEventHandlerProvider<T>, IEventHandlerFormatter {
    protected static final int eventPrepareShutDown = EventManager.getEventId("prepareShutDown");
    protected static final int eventSessionShutDown = EventManager.getEventId("sessionShutDown");

    protected EventHandlerProviderRegistry reg;
    protected IEventHandlerProvider<T> provider;
    protected String prefix;
    protected String suffix;
    protected Set<String> registered = new HashSet<>();
    protected boolean singelton;
    protected DynamicEventShared<T> shared;

    /**
     * Creates an dynamic node within a handler provider regsitry. 
     * 
     * @param reg Reference to the registry.
     * @param provider Handler provider that shall be associated with this dynamic node.
     * @param path Path description, the '*' character defines a dynamic node in a path description, a '?' is a special case where each dynamicly generated key will be registered to the same shared instance. 
     * @param shared Reference to some shared object that is variable for this node. 
     */
    public DynamicEventHandlerProvider(EventHandlerProviderRegistry reg, IEventHandlerProvider<T> provider, String path, DynamicEventShared<T> shared) {
        this.reg = reg;
        this.provider = provider;
        this.shared = shared;
        // '*' takes precedence over '?', and only a path without '*' is a singleton. For example,
        // "a.b.*.c" gives prefix "a.b." and suffix ".c".
        int idxWildcard = path.indexOf('*');
        singelton = idxWildcard < 0;
        idxWildcard = idxWildcard < 0 ? path.indexOf('?') : idxWildcard;
        prefix = path.substring(0, idxWildcard);
        suffix = path.substring(idxWildcard + 1);
    }

    @Override
    public Iterator<T> iterator() {
        return null;
    }

    @Override
    public Iterator<T> iterator(IEvent event, String eventSuffix) {
        return iterator(event, eventSuffix, false);
    }

    public Iterator<T> iterator(IEvent event, String eventSuffix, boolean ret) {
        if (event.getEventId() == eventPrepareShutDown || event.getEventId() == eventSessionShutDown) {
            // No dynamic registration for shutdown events
            return EmptyIterator.emptyIterator();
        }
        try {
            // A suffix starting with '*' is itself a wildcard and registers nothing.
            if (eventSuffix != null && eventSuffix.charAt(0) != '*') { 
                int idx = eventSuffix.indexOf('.');
                // Only the first segment is the key, so "x.c" registers "a.b.x.c". A leading '.'
                // makes the whole suffix the key.
                String dyn = idx > 0 ? eventSuffix.substring(0, idx) : eventSuffix;
                if (!registered.contains(dyn)) {
                    IEventHandlerProvider<T> p = singelton ? provider : shared.getOrCreate(provider, dyn, eventSuffix);
                    reg.register(p, prefix + dyn + suffix);
                    // The key is marked only after register returns, so a key whose registration
                    // threw is tried again on a later event.
                    registered.add(dyn);
                    // By default the new provider is not queried, and the caller gets an empty
                    // iterator.
                    if (ret) {
                        return p.iterator(event, eventSuffix);
                    }
                }
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return EmptyIterator.emptyIterator();
    }

    @Override
    public String toString(String prefix) {
        return prefix + "Dynamic: [" + provider + "] -> " + this.prefix + (singelton ? "?" : "*") + suffix;
    }
}
