/*
 * Stores events in a tree keyed by path segments: each node maps segments to child nodes and keeps
 * the events stored at exactly its path, keyed by event id. set and remove take one token from the
 * shared tokenizer per level and recurse, so the tokenizer must be fresh for each call; set
 * creates nodes lazily. remove prunes emptied nodes and sets their maps back to null, so a node
 * whose maps are both null is unused.
 */
package com.dalvelia.event.internal.persistance;

import com.dalvelia.event.IEvent;
import com.dalvelia.utils.IntHashtable;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

public class PersEventNode {
	Hashtable<String, PersEventNode> subs;
	IntHashtable<IEvent> persistedEvents;
	
	public void set(IEvent event, StringTokenizer separatedPath) {
		if (separatedPath.hasMoreTokens()) {
			String pathSegment = separatedPath.nextToken();
			if (subs == null) subs = new Hashtable<String, PersEventNode>();
			
			PersEventNode sub = subs.get(pathSegment);
			if (sub == null) subs.put(pathSegment, sub = new PersEventNode());
			
			sub.set(event, separatedPath);
		} else {
			if (persistedEvents == null) persistedEvents = new IntHashtable<IEvent>();
			persistedEvents.put(event.getEventId(), event);
		}
	}

	public void remove(IEvent event, StringTokenizer separatedPath) {
		if (separatedPath.hasMoreTokens()) {
			String pathSegment = separatedPath.nextToken();
			// A missing branch means the event was never stored under this path, so there is
			// nothing to remove.
			if (subs == null) return; // no path
			
			PersEventNode sub = subs.get(pathSegment);
			if (sub == null) return; // no path
			
			// After recursing, the child is dropped if it now holds nothing, and this map is
			// nulled once empty, keeping the rule that null means empty.
			sub.remove(event, separatedPath);
			// do cleanup
			if (sub.persistedEvents == null && sub.subs == null) {
			    // not used anymore
			    subs.remove(pathSegment);
			    if (subs.isEmpty()) {
			        subs = null;
			    }
			}
		} else {
			if (persistedEvents == null) return; // not persisted
			persistedEvents.remove(event.getEventId());
			// do cleanup
			if (persistedEvents.isEmpty()) persistedEvents = null;
		}
	}
	
	/**
	 * Each level adds two spaces of indent, and a node's events come before its children; for an
	 * event stored under segments a then b, the output is "a", "  b", then "    " and the event.
	 */
	String dumpContent(String pre) {
	    StringBuilder builder = new StringBuilder();
	    if (persistedEvents != null) {
	        Iterator<IEvent> peItr = persistedEvents.iterator();
	        while (peItr.hasNext()) {
	            builder.append(pre).append(peItr.next()).append("\n");
	        }
	    }
        if (subs != null) {
            Iterator<Map.Entry<String, PersEventNode>> itr = subs.entrySet().iterator();
            while (itr.hasNext()) {
                Map.Entry<String, PersEventNode> entry = itr.next();
                builder.append(pre).append(entry.getKey()).append("\n");
                builder.append(entry.getValue().dumpContent(pre + "  "));
            }
        }
	    return builder.toString();
	}
}
