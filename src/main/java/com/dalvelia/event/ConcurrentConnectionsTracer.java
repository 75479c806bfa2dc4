/*
 * Keeps, per session id, a count of open connections and each manager id's JSON flag, in one
 * shared instance whose public methods all lock it. open adds a connection, type records a
 * manager's flag and a running JSON total, and close removes a connection, dropping the record at
 * zero. Trace output appears only when Debug is true.
 */
package com.dalvelia.event;

import java.util.HashMap;
import java.util.Map;

public class ConcurrentConnectionsTracer {

	protected static final boolean Debug = false;
	
	protected static final ConcurrentConnectionsTracer instance = new ConcurrentConnectionsTracer();
	public static final ConcurrentConnectionsTracer getInstance() {
		return instance;
	}
	
	protected static final class Connections {
		public int counter = 0;
		public Map<String, Boolean> managers = new HashMap<String, Boolean>();
		public int jsonManagers = 0;
	}
	
	private Map<String, Connections> cons = new HashMap<String, Connections>();
	
	public final synchronized void open(String sId ) {
		Connections c = connections(sId);
		c.counter++;
		trace(sId, "open", c);
	}
	
	public final synchronized void type(String sId, String mId, boolean isJSON ) {
		Connections c = connections(sId);
		Boolean wasJSON = c.managers.put(mId, isJSON);
		// A missing entry counts as false, so the total moves only on a flip: setting true then
		// false gives +1 then -1.
		if( isJSON != Boolean.TRUE.equals(wasJSON) )
			c.jsonManagers += isJSON ? 1 : -1;
		trace(sId, "type " + mId, c);
	}
	
	public final synchronized void type(String sId, String mId) {
		type(sId, mId, false);
	}
	
	public final synchronized void event(String sId) {
		// Unknown ids are not created here; the null record makes trace print nothing.
		trace(sId, "event", cons.get(sId));
	}
	
	public final synchronized void close(String sId) {
		Connections c = cons.get(sId);
		if( c == null )
			return;
		// A count at or below zero drops the record, including one created only by type, which
		// goes from 0 to -1.
		if( --c.counter <= 0 )
			cons.remove(sId);
		trace(sId, "close", c);
	}
	
	private Connections connections(String sId) {
		Connections c = cons.get(sId);
		if( c == null )
			cons.put(sId, c = new Connections());
		return c;
	}
	
	private void trace(String sId, String what, Connections c) {
		if( Debug && c != null )
			System.out.println("{" + sId + "} " + what + ": " + c.counter + " connections, " + c.managers.size() + " managers, " + c.jsonManagers + " JSON");
	}
	
}
