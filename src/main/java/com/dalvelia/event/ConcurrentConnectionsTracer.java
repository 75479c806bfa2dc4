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
	}
	
	public final synchronized void type(String sId, String mId, boolean isJSON ) {
	}
	
	public final synchronized void type(String sId, String mId) {
	}
	
	public final synchronized void event(String sId) {
	}
	
	public final synchronized void close(String sId) {
	}
	
}
