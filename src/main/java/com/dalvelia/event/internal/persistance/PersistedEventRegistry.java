/*
 * Stores persistent events in a tree keyed by the dot-separated segments of their registry path,
 * and hands out iterators over the events that match a path.
 */
package com.dalvelia.event.internal.persistance;

import com.dalvelia.event.IEvent;
import com.dalvelia.event.IPersistedEventRegistry;
import com.dalvelia.event.InvalidRegistryPathException;
import com.dalvelia.event.internal.Event;

import java.util.Iterator;
import java.util.StringTokenizer;

public class PersistedEventRegistry implements IPersistedEventRegistry {
	protected PersEventNode root = new PersEventNode();
	
	public void register(Event event, String path) {
		// Non-persistent events are skipped without notice.
		if (!event.isPersistent) return;
		
		try {
			StringTokenizer separatedPath = new StringTokenizer(path, ".");
			root.set(event, separatedPath);
		} catch (NullPointerException npe) {
			throw new InvalidRegistryPathException();
		} 
	}
	
	public Iterator<IEvent> iterator(String path) {
		// Each call gets a new iterator that starts at the root.
		return new PersEventItr(root, path);
	}
	
    public String toString() {
        return root.dumpContent("");
    }
}
