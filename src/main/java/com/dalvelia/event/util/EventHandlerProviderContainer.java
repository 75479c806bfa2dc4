package com.dalvelia.event.util;

import com.dalvelia.event.IEvent;
import com.dalvelia.event.IEventHandler;
import com.dalvelia.event.IEventHandlerProvider;

import java.util.ArrayList;
import java.util.Iterator;

public class EventHandlerProviderContainer extends ArrayList<IEventHandler> implements IEventHandlerProvider<IEventHandler> {

    // Every contained handler is offered, whatever the event or suffix.
    @Override
    public Iterator<IEventHandler> iterator(IEvent event, String suffix) {
        return this.iterator();
    }

}
