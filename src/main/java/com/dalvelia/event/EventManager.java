/*
 * Keeps one manager per session id in a static concurrent map, and each manager owns an
 * EventSystem to which registration, provider lookup and event creation are delegated.
 * getInstance(String) creates managers lazily under the class lock, while getInstance() finds the
 * manager of the system that the calling WorkerThread is running. Every new manager registers a
 * ShutdownHandler on path "event". On "sessionShutDown" that handler starts a ShutDownThread,
 * which removes the session from the map and shuts its system down; on "managerShutDown" it clears
 * the static alive flag. Each manager also holds a small per-session object cache.
 */
package com.dalvelia.event;

import com.dalvelia.event.internal.DiscardControl;
import com.dalvelia.event.internal.DiscardControlExclude;
import com.dalvelia.event.internal.Event;
import com.dalvelia.event.internal.EventSystem;
import com.dalvelia.event.internal.handlerprov.DefaultEventHandlerProvider;
import com.dalvelia.event.internal.handlerprov.DynamicEventConstructor;
import com.dalvelia.event.internal.worker.WorkerThread;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class EventManager {
	protected EventSystem es;
	protected WeakReference<EventSystem> _es;
	protected String sessionId;
	
	/**
	 * Keyed by session id and shared with ShutDownThread, which removes entries while holding the
	 * EventManager.class lock, the same lock used here for creation.
	 */
	private static volatile Map<String, EventManager> instances = new ConcurrentHashMap<String, EventManager>();
	/**
	 * Starts true and is cleared only by ShutdownHandler on a "managerShutDown" event; after that
	 * countRunningInstances reports -1.
	 */
	private static boolean isAlive = true;
	/**
	 * The manager is found through the calling thread: only a WorkerThread carries a current
	 * system, so the result is the manager of whichever session that worker is serving.
	 */
	public static EventManager getInstance() {
		Thread sendingThread = Thread.currentThread();
		if( sendingThread instanceof WorkerThread ) 
			return ((WorkerThread)sendingThread).getCurrentSystem().getEventManager();
		
		// calls from threads other than a WorkerThread get no manager
		return null;
	}

	/**
	 * Double-checked lookup: the first get avoids locking on the common path, and the second get
	 * under the class lock stops two threads from creating two managers for one id. Only creation
	 * checks the clock against Obsolescence, so managers that already exist are still returned
	 * after it passes.
	 */
	public static EventManager getInstance(String sessionId ) {
		EventManager man = instances.get(sessionId);
		if( man == null )
			synchronized (EventManager.class) {
				// as all instances are static per class, a synchronization at the class level is appropriate.
				man = instances.get(sessionId);
				if( man == null ) {
					if( System.currentTimeMillis() > Obsolescence ) {
						System.out.println("Software livetime expired. Contact office@vendor.example!");
						throw new RuntimeException("Software livetime expired");
					}
					instances.put(sessionId, man = new EventManager(sessionId));
				}
			}
		
		return man;
	}
	
	public static boolean isActive( String sessionId ) {
		return instances.containsKey(sessionId);
	}
	
	public static boolean isAlive() {
		return isAlive;
	}
	
	/**
	 * Passing a zero-length array makes toArray allocate one of exactly the map's size, giving a
	 * snapshot of the current ids.
	 */
	public static String[] getRunningInstances() {
		String[] ids = new String[0];
		ids = instances.keySet().toArray(ids);
		return ids;
	}
	
	public static int countRunningInstances() {
		if( !isAlive ) return -1;
		return instances.size();
	}
	
	/**
	 * Outside a WorkerThread there is no manager, so the literal "NULL" is returned instead of a
	 * session id.
	 */
	public static String getCurrentSessionId() {
		EventManager man = EventManager.getInstance();
		if( man == null )
			return "NULL";
		
		return man.getSessionId();
	}
	
	/**
	 * Installed by each manager's constructor; it reacts to exactly two event ids and does nothing
	 * on undo.
	 */
	private static class ShutdownHandler implements IEventHandler {

		/**
		 * Both ids are resolved once, at class initialisation, through EventSystem's static
		 * name-to-id lookup.
		 */
		protected static final int eventSessionShutDown = EventManager.getEventId("sessionShutDown");
		protected static final int eventManagerShutDown = EventManager.getEventId("managerShutDown");

		protected String sessionId;
		
		public ShutdownHandler(String sessionId) {
			this.sessionId = sessionId;
		}
		
		/* (non-Javadoc)
		 * @see com.dalvelia.event.IEventHandler#handleEvent(com.dalvelia.event.IEvent, com.dalvelia.event.IUndoInfo, com.dalvelia.event.IResultInfo)
		 */
		@Override
		public void handleEvent(IEvent event, IUndoInfo undo, IResultInfo result) {
			if( event.getEventId() == eventSessionShutDown ) {
				// The shutdown runs on its own thread so this handler returns at once; a caller
				// can take that thread from the result under "sync" and block on it through
				// IShutDownNotifier.waitForShutDown.
				ShutDownThread sd = new ShutDownThread(sessionId, instances);
				sd.start();
				if( result != null )
					result.put("sync", sd);
			}
			else if( event.getEventId() == eventManagerShutDown ) {
				EventManager.isAlive = false;
			}
		}

		/* (non-Javadoc)
		 * @see com.dalvelia.event.IEventHandler#handleUndoEvent(com.dalvelia.event.IEvent, com.dalvelia.event.IUndoInfo, com.dalvelia.event.IResultInfo)
		 */
		@Override
		public void handleUndoEvent(IEvent event, IUndoInfo undo, IResultInfo result) {
		}

		/* (non-Javadoc)
		 * @see com.dalvelia.event.IEventHandler#provideAccessControl()
		 */
		@Override
		public IDiscardControl provideAccessControl() {
			return null;
		}
		
	}
	
	private static final long Obsolescence = 1905603647021L;
	
	/**
	 * The manager keeps the strong reference to its EventSystem, while events created later get
	 * only the weak one.
	 */
	private EventManager(String sessionId) {
		this.sessionId = sessionId;
		es = new EventSystem(this);
		_es = new WeakReference<EventSystem>(es);
		
		// This must follow the assignment of es, because register delegates to it.
		register(createEventHandlerProvider(new ShutdownHandler(sessionId)), "event");
	}

	public String getSessionId() {
		return sessionId;
	}
	
	public static int getEventId( String eventName ) {
		return EventSystem.getEventId(eventName);
	}
	
	public static String getEventName( int eventId ) {
		return EventSystem.getEventName(eventId);
	}

	public static<T extends IEventHandler> IEventHandlerProvider<T> createEventHandlerProvider(T handler) {
		return new DefaultEventHandlerProvider<T>(handler);
	}

	public static<T extends IEventHandler> IEventHandlerProvider<T> createEventHandlerProvider(Collection<T> handler) {
		return new DefaultEventHandlerProvider<T>(handler);
	}

	public static<T extends IEventHandler> IDynamicEventHandlerProvider<T> createDynamicProvider(Class<T> handlerClass) {
		return new DynamicEventConstructor<T>(handlerClass);
	}

	public static IDiscardControl createDiscardControl() {
		return new DiscardControl();
	}

	public static IDiscardControl createDiscardControl(String[] excludePath ) {
		return new DiscardControlExclude(excludePath);
	}

	public void register(IEventHandlerProvider<?> provider, String path ) {
		es.register(provider, path);
	}

	public void register(IEventHandlerProvider<?> provider, Set<String> paths ) {
		es.register(provider, paths);
	}
	
	public void register(IEventHandlerProvider<?> provider, String[] paths ) {
		es.register(provider, paths);
	}
	
	public void unregister(IEventHandlerProvider<?> provider ) {
		es.unregister(provider);
	}
	
	public IEventHandlerProvider<IEventHandler> createStatic( IEvent event, String name ) {
		return es.createStatic(event, name );
	}
	
	public WeakReference<IEventHandlerProvider<? extends IEventHandler>> getRegistry() {
		return es.getRegistry();
	}
	
	public IPersistedEventRegistry getPersistent() {
		return es.getPersitent();
	}
	
	/**
	 * Events hold only the weak reference, so an event alone does not keep its session's system
	 * reachable.
	 */
	public IEvent createEvent(int eventId) {
		return new Event(eventId, _es);
	}
	
	/**
	 * A plain HashMap made thread-safe by locking on the map itself in both accessors; a later put
	 * with the same name replaces the earlier object.
	 */
	protected Map<String, Object> cached = new HashMap<String, Object>();
	
	public void putSessionCachedObject( String name, Object obj ) {
		synchronized (cached) {
			cached.put(name, obj);
		}
	}
	
	public Object getSessionCachedObject( String name ) {
		synchronized (cached) {
			return cached.get(name);
		}
	}
}
