/*
 * Tree of handler providers keyed by path segments: add walks a tokenized path, creating child
 * nodes as needed, and stores the provider where the tokens run out; remove walks it the same way
 * and prunes nodes left empty; dumpContent renders the tree as indented text. Both fields stay
 * null until needed and go back to null when emptied.
 */
package com.dalvelia.event.internal.handlerprov;

import com.dalvelia.event.IEventHandler;
import com.dalvelia.event.IEventHandlerProvider;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class HanProvNode {

    /**
     * Children keyed by path segment; null when there are none.
     */
    Hashtable<String, HanProvNode> subs;
    /**
     * Providers registered at exactly this node's path; duplicates are kept.
     */
    List<IEventHandlerProvider<? extends IEventHandler>> providers;

    public void add(IEventHandlerProvider<? extends IEventHandler> provider, StringTokenizer separatedPath) {
        if (separatedPath.hasMoreTokens()) {
            String pathSegment = separatedPath.nextToken();
            if (subs == null) {
                subs = new Hashtable<String,HanProvNode>();
            }
            HanProvNode sub = subs.get(pathSegment);
            if (sub == null) {
                // For tokens "a" and "b", add creates node a, then b under it, and stores the
                // provider in b's list.
                subs.put(pathSegment, sub = new HanProvNode());
            }
            sub.add(provider, separatedPath);
        } else {
            if (providers == null) {
                providers = new ArrayList<IEventHandlerProvider<? extends IEventHandler>>();
            }
            providers.add(provider);
        }
    }

    public void remove(IEventHandlerProvider<?> provider, StringTokenizer separatedPath) {
        if (separatedPath.hasMoreTokens()) {
            String pathSegment = separatedPath.nextToken();
            if (subs == null) {
                return;
            }
            HanProvNode sub = subs.get(pathSegment);
            if (sub == null) {
                return;
            }
            sub.remove(provider, separatedPath);
            // A child is dropped only when both its fields are null, which holds because emptied
            // collections are nulled below.
            if (sub.providers == null && sub.subs == null) {
                subs.remove(pathSegment);
                if (subs.isEmpty()) {
                    subs = null;
                }
            }
        } else {
            if (providers == null) {
                return;
            }
            // Only the first matching entry goes, so a provider added twice needs two removals.
            providers.remove(provider);
            if (providers.isEmpty()) {
                providers = null;
            }
        }
    }

    String dumpContent(String pre) {
        StringBuilder builder = new StringBuilder();
        if (providers != null) {
            for (int i = 0; i < providers.size(); i++) {
                IEventHandlerProvider<? extends IEventHandler> prov = providers.get(i);
                String info = prov instanceof IEventHandlerFormatter ? ((IEventHandlerFormatter) prov).toString(pre) : pre + prov.toString(); 
                builder.append(info + "\n");
            }
        }
        if (subs != null) {
            for (Iterator<Map.Entry<String, HanProvNode>> itr = subs.entrySet().iterator(); itr.hasNext();) {
                Map.Entry<String, HanProvNode> entry = itr.next();
                builder.append(pre + entry.getKey() + "\n");
                // Each level of children is indented two more spaces than its segment line.
                builder.append(entry.getValue().dumpContent(pre + "  "));
            }
        }
        return builder.toString();
    }

}
