/*
 * Defers creating an event handler until it is first needed, then hands out that one instance for
 * every event. The handler is built from the "class" attribute of the OSGIAccess entry, after
 * which the access object is dropped. When shared data was supplied through create(), it is passed
 * on to a handler that accepts it. The two shutdown events never cause the handler to be created.
 */
package com.dalvelia.event.internal.handlerprov;

import com.dalvelia.event.EventManager;
import com.dalvelia.event.IDynamicEventHandler;
import com.dalvelia.event.IDynamicEventHandlerProvider;
import com.dalvelia.event.IEvent;
import com.dalvelia.event.IEventHandler;
import com.dalvelia.event.IEventHandlerProvider;
import com.dalvelia.osgi.OSGIAccess;
import com.dalvelia.utils.itr.EmptyIterator;
import com.dalvelia.utils.itr.SingleItemIterator;

import java.util.Iterator;
import java.util.Map;

public class LazyEventHandlerProvider implements IDynamicEventHandlerProvider<IEventHandler>, IEventHandlerFormatter {
	/**
	 * These ids are resolved once, when the class loads; iterator(IEvent, String) compares event
	 * ids against them.
	 */
	protected static final int eventPrepareShutDown = EventManager.getEventId("prepareShutDown");
	protected static final int eventSessionShutDown = EventManager.getEventId("sessionShutDown");
	protected IEventHandler handler;
	protected OSGIAccess handlerConstr;
	protected String dynPath;
	protected Map<String, Object> dynShared;
	
    public LazyEventHandlerProvider(OSGIAccess handlerConstr) {
    	this(handlerConstr, null, null);
    }
    
    public LazyEventHandlerProvider(OSGIAccess handlerConstr, String dynPath, Map<String, Object> dynShared) {
    	this.handlerConstr = handlerConstr;
    	this.dynPath = dynPath;
    	this.dynShared = dynShared;
    }
    
    /**
     * The new provider reuses the same OSGIAccess but owns a separate handler, which is created
     * lazily with path and shared attached.
     */
    public IEventHandlerProvider<IEventHandler> create(String path, Map<String, Object> shared) throws ReflectiveOperationException {
    	return new LazyEventHandlerProvider(handlerConstr, path, shared);
    }
    
	public Iterator<Map.Entry<String, IEventHandler>> handlers() {
		// lazily created handlers are not listed
		return null; 
	}
	
    /**
     * Synchronized so that concurrent first calls create the handler once. handlerConstr is null
     * afterwards, so a non-null handler is the only sign that creation happened.
     */
    public synchronized Iterator<IEventHandler> iterator() {
    	if (handler == null) {
    		handler = (IEventHandler) handlerConstr.createExecutable("class");
    		handlerConstr = null;  // free memory
    		if (dynShared != null && handler instanceof IDynamicEventHandler) {
    			((IDynamicEventHandler) handler).setSharedInfo(dynPath, dynShared);
    		}
    	}
        return new SingleItemIterator<>(handler);
    }

    public Iterator<IEventHandler> iterator(IEvent e, String path) {
    	// The path argument is not used. An uncreated handler yields nothing for the two shutdown
    	// events, so it is not built just to be shut down.
    	if (handler == null && (e.getEventId() == eventPrepareShutDown || e.getEventId() == eventSessionShutDown)) {
    		return EmptyIterator.emptyIterator();
    	} else {
    		return iterator();
    	}
    }
    
	public String toString() {
		return toString("");
	}

	public String toString(String ind) {
		if (handler != null) {
			return ind + handler.toString();
		} else {
			return ind + "NotInit: " + handlerConstr.getAttribute("class");
		}
	}
}
