/*
 * Passes the event handler hook extension point name and a handler bound to the given registry to
 * OSGIFactory.handleExtensions.
 */
package com.dalvelia.event.internal.handlerprov;

import com.dalvelia.osgi.OSGIFactory;

public class EventHookFactory {
    protected final static String HandlerExtPt = "com.dalvelia.event.EventHandlerHook";
    
    public void registerHooks(EventHandlerProviderRegistry registry) {
        OSGIFactory.handleExtensions(HandlerExtPt, new EventHookOSGIHandler(registry));
    }

 }
