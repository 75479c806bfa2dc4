/*
 * Routes events to handler providers through worker job groups, and replays persisted events to
 * each provider as it registers. The registry handlerProvReg is both the lock for registering and
 * sending and the default destination, which events reach weakly through _handlerProvReg. Each
 * send defaults the event's destination, records the event in the persisted registry and builds
 * its job group under that lock, then queues it on the WorkerManager; sendSync also blocks for the
 * result. Event ids come from one static registry shared by every instance.
 */
package com.dalvelia.event.internal;

import com.dalvelia.event.EventManager;
import com.dalvelia.event.ICallbackHandler;
import com.dalvelia.event.IEvent;
import com.dalvelia.event.IEventHandler;
import com.dalvelia.event.IEventHandlerProvider;
import com.dalvelia.event.IPersistedEventRegistry;
import com.dalvelia.event.IResultInfo;
import com.dalvelia.event.internal.handlerprov.DefaultEventHandlerProvider;
import com.dalvelia.event.internal.handlerprov.DynamicSubPathProvider;
import com.dalvelia.event.internal.handlerprov.EventHandlerProviderRegistry;
import com.dalvelia.event.internal.job.JobGroup;
import com.dalvelia.event.internal.job.JobGroupCallback;
import com.dalvelia.event.internal.job.JobGroupResult;
import com.dalvelia.event.internal.persistance.PersistedEventRegistry;
import com.dalvelia.event.internal.worker.WorkerManager;
import com.dalvelia.event.internal.worker.WorkerThread;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class EventSystem{
    protected static EventIdRegistry idReg = new EventIdRegistry();
    protected EventManager man;
    protected EventHandlerProviderRegistry handlerProvReg = new EventHandlerProviderRegistry();
    /**
     * Shared weak handle on the registry, assigned to any event sent without its own destination.
     */
    protected WeakReference<IEventHandlerProvider<? extends IEventHandler>> _handlerProvReg = new WeakReference<>(handlerProvReg);
    protected PersistedEventRegistry persEventReg = new PersistedEventRegistry();
    protected WorkerManager workers;

    public EventSystem(EventManager man){
        this.man = man;
        workers = new WorkerManager(man.getSessionId());
    }

    public EventManager getEventManager(){
        return man;
    }

    public static int getEventId(String eventName){
        return idReg.getEventId(eventName);
    }

    public static String getEventName(int id){
        return idReg.getEventName(id);
    }

    public void register(IEventHandlerProvider<?> provider, String path){
        synchronized(handlerProvReg){
            IEventHandlerProvider<?> prov = handlerProvReg.register(provider, path);
            // The provider returned by the registry, not the one passed in, receives the persisted
            // events that match this path.
            handlePersistance(prov, path);
        }
    }

    public void register(IEventHandlerProvider<?> provider, Set<String> paths){
        synchronized(handlerProvReg){
            Iterator<String> pathsItr = paths.iterator();
            while(pathsItr.hasNext()){
                String path = pathsItr.next();
                handlePersistance(handlerProvReg.register(provider, path), path);
            }
        }
    }

    public void register(IEventHandlerProvider<?> provider, String[] paths){
        synchronized(handlerProvReg){
            for(int i=0; i<paths.length; i++){
                IEventHandlerProvider<?> prov = handlerProvReg.register(provider, paths[i]);
                handlePersistance(prov, paths[i]);
            }
        }
    }

    /**
     * Queues each stored persistent event that matches path for the given provider. A wildcard
     * ('*' first, else '?') after the first character selects prefix and suffix matching;
     * otherwise all events stored under the exact path are replayed. Example: "a.*.b" gives pre
     * "a" and suf "b"; a stored path "a.x.b" drops "a." to get "x.b", then drops "x." to get "b",
     * which starts with suf, so it is queued.
     */
    private void handlePersistance(IEventHandlerProvider<? extends IEventHandler> provider, String path){
        int idxWildcard = path.indexOf('*');
        idxWildcard = idxWildcard<0?path.indexOf('?'):idxWildcard;
        if(idxWildcard>0){
            // Assumes a dot right before the wildcard and cuts it off along with the wildcard.
            String pre = path.substring(0, idxWildcard-1);
            // Skips the wildcard and the dot after it; a wildcard at the end gives an empty
            // suffix, which matches every stored path.
            String suf = idxWildcard+2<path.length()?path.substring(idxWildcard+2):"";
            Iterator<IEvent> eItr = persEventReg.iterator(pre);
            while(eItr.hasNext()){
                Event e = (Event)eItr.next();
                String p = e.getPath();
                p = p.substring(pre.length()+1);
                p = p.substring(p.indexOf('.')+1);
                if(p.startsWith(suf)){
                    // Wraps the provider with the prefix so that the sub-path under pre is
                    // resolved when the job runs.
                    JobGroup jg = new JobGroup(e, new DynamicSubPathProvider<>(provider, pre));
                    workers.putJobGroup(jg);
                }
            }
        }else{
            Iterator<IEvent> eItr = persEventReg.iterator(path);
            while(eItr.hasNext()){
                JobGroup jg = new JobGroup((Event)eItr.next(), provider);
                workers.putJobGroup(jg);
            }
        }
    }

    public void unregister(IEventHandlerProvider<?> provider){
        synchronized(handlerProvReg){
            handlerProvReg.unregister(provider);
        }
    }

    public IEventHandlerProvider<IEventHandler> createStatic(IEvent event, String path){
        List<IEventHandler> handlers = new ArrayList<>(1);
        // Copies the current handlers under the lock, so later registrations or unregistrations do
        // not change the returned provider.
        synchronized(handlerProvReg){
            Iterator<IEventHandler> itr = handlerProvReg.iterator(event, path);
            while(itr.hasNext()){
                handlers.add(itr.next());
            }
        }
        return new DefaultEventHandlerProvider<>(handlers);
    }

    public WeakReference<IEventHandlerProvider<? extends IEventHandler>> getRegistry(){
        return _handlerProvReg;
    }

    public IPersistedEventRegistry getPersitent(){
        return persEventReg;
    }

    public void sendAsync(Event event){
        if(event.prov==null){
            event.prov = _handlerProvReg;
        }
        JobGroup jg = null;
        Thread thread = Thread.currentThread();
        // Marks a worker thread as sending for as long as it waits for and holds the registry
        // lock.
        if(thread instanceof WorkerThread){
            ((WorkerThread)thread).sending = true;
        }
        synchronized(handlerProvReg){
            // Recording and job creation share the registry lock with register, so a provider
            // registering at the same time either sees this event through replay or is included in
            // the job group.
            persEventReg.register(event, event.path);
            jg = new JobGroup(event);
        }
        if(thread instanceof WorkerThread){
            ((WorkerThread)thread).sending = false;
        }
        workers.putJobGroup(jg);
    }

    public void sendAsync(Event event, ICallbackHandler handler){
        if(event.prov==null){
            event.prov = _handlerProvReg;
        }
        JobGroupCallback jg = null;
        Thread thread = Thread.currentThread();
        if(thread instanceof WorkerThread){
            ((WorkerThread)thread).sending = true;
        }
        synchronized(handlerProvReg){
            persEventReg.register(event, event.path);
            // The callback job group gets a fresh ResultInfo, which is passed to handler.
            jg = new JobGroupCallback(event, new ResultInfo(), handler);
        }
        if(thread instanceof WorkerThread){
            ((WorkerThread)thread).sending = false;
        }
        workers.putJobGroup(jg);
    }

    public IResultInfo sendSync(Event event){
        if(event.prov==null){
            event.prov = _handlerProvReg;
        }
        JobGroupResult jg = null;
        Thread thread = Thread.currentThread();
        if(thread instanceof WorkerThread){
            ((WorkerThread)thread).sending = true;
        }
        synchronized(handlerProvReg){
            persEventReg.register(event, event.path);
            jg = new JobGroupResult(event, new ResultInfo());
        }
        if(thread instanceof WorkerThread){
            ((WorkerThread)thread).sending = false;
        }
        workers.putJobGroup(jg);
        // Blocks the calling thread until the job group finishes, then returns its collected
        // results.
        return jg.waitForFinished();
    }
    public boolean isIdle(){
        return workers.isIdle();
    }
    public void interruptRunningThreads(){
        workers.interruptRunningThreads();
    }
    public void stopRunningThreads(){
        workers.stopRunningThreads();
    }
    /**
     * Stops the workers and drops the references, after which this instance cannot send or
     * register again.
     */
    public void shutDown(){
        workers.shutDown();
        workers = null;
        man = null;
        persEventReg = null;
        handlerProvReg = null;
    }
}
