/*
 * Hands out per-path dynamic providers wrapping a base provider, giving every wrapper built from
 * the same base provider one DynamicEventShared, looked up by the provider as a Hashtable key.
 */
package com.dalvelia.event.internal.handlerprov;

import com.dalvelia.event.IEventHandler;
import com.dalvelia.event.IEventHandlerProvider;

import java.util.Hashtable;
import java.util.Map;

public class DynamicEventHandlers {
    protected EventHandlerProviderRegistry reg;
    protected Map<IEventHandlerProvider<? extends IEventHandler>, DynamicEventShared<? extends IEventHandler>> dynLookup = new Hashtable<>();

    public DynamicEventHandlers(EventHandlerProviderRegistry reg) {
        this.reg = reg;
    }
    
    @SuppressWarnings({"unchecked","rawtypes"})
    public DynamicEventHandlerProvider<? extends IEventHandler> createEventHandler(IEventHandlerProvider<? extends IEventHandler> provider, String path) {
        // The first request for a provider creates its shared state; later requests reuse it, so
        // wrappers for different paths see one shared map.
        DynamicEventShared<? extends IEventHandler> shared = dynLookup.get(provider);
        if (shared == null) {
            shared = new DynamicEventShared<>();
        }
        dynLookup.put(provider, shared);
        return new DynamicEventHandlerProvider(reg, provider, path, shared);
    }
}
