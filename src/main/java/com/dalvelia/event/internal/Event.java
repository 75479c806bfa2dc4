/*
 * Holds one event's id, payload, discard mode, priority and destination, and hands itself to its
 * EventSystem through the weak reference sys when a send method is called. A destination given to
 * setDestination is kept weakly in prov, while prov_safe keeps it strongly reachable until the
 * send call has handed the event over. When no provider is given, EventSystem fills prov with its
 * own registry before dispatch, so callers set fields first and send last.
 */
package com.dalvelia.event.internal;

import com.dalvelia.event.EventDiscardInfo;
import com.dalvelia.event.EventManager;
import com.dalvelia.event.EventPriority;
import com.dalvelia.event.ICallbackHandler;
import com.dalvelia.event.IEvent;
import com.dalvelia.event.IEventHandler;
import com.dalvelia.event.IEventHandlerProvider;
import com.dalvelia.event.IResultInfo;

import java.lang.ref.WeakReference;

public class Event implements IEvent{
    public static final boolean EnableDebug = false;
    public int id;
    public EventDiscardInfo type;
    public Object payload;
    public boolean isPersistent;
    /**
     * Stays -1 until setPriority stores the int value of an EventPriority.
     */
    public int priority = -1;
    public WeakReference<IEventHandlerProvider<? extends IEventHandler>> prov;
    public WeakReference<EventSystem> sys;
    public String path;

    /**
     * Strong reference to the same provider as prov, so the weakly held destination cannot be
     * collected between setDestination and the send call; each send method clears it afterwards.
     */
    protected IEventHandlerProvider<? extends IEventHandler> prov_safe;

    public Event(int eventId, WeakReference<EventSystem> sys){
        this.id = eventId;
        this.type = EventDiscardInfo.Single;
        this.sys = sys;
    }

    @Override
    public int getEventId(){
        return this.id;
    }

    @Override
    public void setDiscardInfo(EventDiscardInfo type){
        this.type = type;
    }

    @Override
    public EventDiscardInfo getDiscardInfo(){
        return this.type;
    }

    @Override
    public void setPayload(Object payload){
        this.payload = payload;
    }

    @Override
    public Object getPayload(){
        return this.payload;
    }

    @Override
    public void setPersistent(boolean persistent){
        isPersistent = persistent;
    }

    @Override
    public void setPriority(EventPriority priority){
        this.priority = priority.getIntValue();
    }

    /**
     * Control where this event is sent.
     * @param prov Provider of destinations; null sends the event by its path to the registered subscribers
     * @param path Path of the event. Separated by dots ('.')
     */
    @Override
    public void setDestination(IEventHandlerProvider<? extends IEventHandler> prov, String path){
        this.prov_safe = prov;
        // A null provider leaves prov null, which EventSystem replaces with its handler registry
        // when the event is sent.
        this.prov = prov!=null?new WeakReference<>(prov):null;
        this.path = path;
    }

    public IEventHandlerProvider<? extends IEventHandler> getDestination(){
        return this.prov.get();
    }

    public String getPath(){
        return this.path;
    }

    @Override
    public void sendAsync(){
        this.sys.get().sendAsync(this);
        this.prov_safe = null;
    }
    @Override
    public void sendAsync(ICallbackHandler handler){
        this.sys.get().sendAsync(this, handler);
        this.prov_safe = null;
    }
    @Override
    public IResultInfo sendSync(){
        // The reference is cleared only after sendSync returns, so the provider stays pinned for
        // the whole synchronous dispatch.
        IResultInfo result = this.sys.get().sendSync(this);
        this.prov_safe = null;
        return result;
    }

    @Override
    public String toString(){
        return EventManager.getEventName(this.id)+" "+this.path;
    }
}
