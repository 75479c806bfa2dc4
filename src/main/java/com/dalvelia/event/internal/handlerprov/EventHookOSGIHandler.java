/*
 * Turns an extension declaration into a handler provider and registers it in the registry under
 * each path listed in its "paths" children.
 */
package com.dalvelia.event.internal.handlerprov;

import com.dalvelia.event.IEventHandler;
import com.dalvelia.event.IEventHandlerProvider;
import com.dalvelia.osgi.IOSGIHandler;
import com.dalvelia.osgi.OSGIAccess;

public class EventHookOSGIHandler implements IOSGIHandler<String, IEventHandlerProvider<IEventHandler>> {

    protected EventHandlerProviderRegistry registry;
    public EventHookOSGIHandler(EventHandlerProviderRegistry registry) {
        this.registry = registry;
    }

    @Override
    public IEventHandlerProvider<IEventHandler> createRuntime(OSGIAccess access) {
        IEventHandlerProvider<IEventHandler> prov = null;
        // Only the exact value "true" selects a lazy provider; any other value, or none, builds
        // the handler now from the "class" executable.
        if ("true".equals(access.getAttribute("lazy"))) {
            prov = new LazyEventHandlerProvider(access);
        } else {
            prov = new DefaultEventHandlerProvider<IEventHandler>((IEventHandler) access.createExecutable("class"));
        }
        OSGIAccess[] paths = access.getChildren("paths");
        // The same provider instance is registered once per declared path, so several paths reach
        // it.
        for (int i = 0; i < paths.length; i++) {
            registry.register(prov, paths[i].getAttribute("path"));
        }
        return prov;
    }


    @Override
    public String getKey(OSGIAccess access) {
        return null;
    }

}
