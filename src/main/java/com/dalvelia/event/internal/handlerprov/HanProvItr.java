/*
 * Walks a tree of HanProvNode objects and yields, as one lazy iterator, the handlers that each
 * node's providers return for an event. hasNext does all the work in stages that resume across
 * calls. It first drains the current node's providers, then descends one node per dot-separated
 * path segment, with a "*" segment fanning out over every child. Next it scans the whole subtree
 * below the point where descent stopped, and finally restarts descent for each remaining wildcard
 * sibling. A manual stack of Level records keeps the node, the remaining path and a child iterator
 * at each depth, while currentList and currentIdx remember which provider to ask next.
 */
package com.dalvelia.event.internal.handlerprov;

import com.dalvelia.event.IEvent;
import com.dalvelia.event.IEventHandler;
import com.dalvelia.event.IEventHandlerProvider;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public class HanProvItr implements Iterator<IEventHandler> {

    /**
     * Starting stack size; growStack raises it, so later instances start with the larger stack.
     */
    private static int maxDepth = 10;
    private class Level {
        public HanProvNode node;
        public String path;
        /**
         * path is the part of the event path still unmatched below node and is passed to each
         * provider; itr walks the child nodes during the subtree scan.
         */
        public Iterator<?> itr;
    }
    private Level[] stack = new Level[maxDepth];
    private IEvent event;
    private int currentDepth;
    private List<IEventHandlerProvider<? extends IEventHandler>> currentList;
    private int currentIdx;
    private Iterator<? extends IEventHandler> currentItr;

    private Iterator<HanProvNode> wildCardItr;

    /**
     * Depth at which the siblings under a "*" segment are placed when the wildcard is resumed.
     */
    private int wildCardDepth;

    /**
     * Path after the "*" segment given to every wildcard sibling, e.g. "*.x" gives "x", and "*"
     * alone gives null.
     */
    private String wildcardSuffix;

    /**
     * Node whose subtree the final scan covers; the scan ends when the stack pops back to it. When
     * set during descent, the scan ends at once, because that node is already on top of the stack.
     */
    private HanProvNode deepRekursionStart;

    private boolean processSuffix = true;

    public HanProvItr(HanProvNode root, IEvent event, String path) {
        this.event = event;
        for (int i = 0; i < stack.length; i++) {
            stack[i] = new Level();
        }
        Level level = stack[0];
        level.node = root;
        level.path = path;
        currentDepth = 0;
        currentList = root.providers;
        currentIdx = 0;
        wildCardItr = null;
        wildCardDepth = 0;
    }

    @Override
    public boolean hasNext() {
        if (currentItr != null && currentItr.hasNext()) {
            return true;
        }
        Level currLevel = stack[currentDepth];
        // Element providers of current level:
        if (currentList != null) {
            while (currentIdx < currentList.size()) {
                try {
                    // Each provider gets the unmatched rest of the path, and one that throws is
                    // skipped so the others still run. On a later call this loop resumes the list
                    // at currentIdx, including a list left mid-way by descent or the subtree scan,
                    // since both query with the top level's path.
                    currentItr = currentList.get(currentIdx).iterator(event, currLevel.path);
                } catch (Throwable th) {
                    th.printStackTrace();
                    currentIdx++;
                    continue;
                }
                currentIdx++;
                if (currentItr.hasNext()) {
                    return true;
                }
            }
        }
        // Stepdown to path subnodes:
        while (processSuffix) {
            if (currLevel.path == null) {
                // No suffix available, so no chance to process "sub levels"
                processSuffix = false;
                break;
            }
            if (currLevel.node.subs == null) {
                processSuffix = false;
                break;
            }
            int delimIdx = currLevel.path.indexOf('.');
            // Example: path "a.b.c" looks up child "a" and pushes it with path "b.c"; the last
            // segment leaves a null path, which ends descent on the next pass.
            String prefix = delimIdx != -1 ? currLevel.path.substring(0, delimIdx) : currLevel.path;
            HanProvNode nd = currLevel.node.subs.get(prefix);
            if (nd == null) {
                // Direct node was not found
                if (!"*".equals(prefix)) {
                    // prefix is no wildcard ==> no further path processing, only the remaining wildcard nodes
                    deepRekursionStart = currLevel.node;
                    processSuffix = false;
                    break;
                }
                // Here we go with wildcard:
                wildCardItr = currLevel.node.subs.values().iterator();
                if (!wildCardItr.hasNext()) {
                    // There are no sub nodes ==> so no hit
                    return false;
                }
                wildCardDepth = currentDepth + 1;
                wildcardSuffix = delimIdx != -1 ? currLevel.path.substring(delimIdx + 1) : null;
                nd = wildCardItr.next();
            }
            String suffix = delimIdx != -1 ? currLevel.path.substring(delimIdx + 1) : null;
            if (currentDepth + 1 >= stack.length) {
                growStack();
            }
            currentDepth++;
            currLevel = stack[currentDepth];
            currLevel.node = nd;
            currLevel.path = suffix;
            currentList =  nd.providers;
            currentIdx = 0;
            if (null != currentList) {
                while (currentIdx < currentList.size()) {
                    currentItr = currentList.get(currentIdx).iterator(event, currLevel.path);
                    currentIdx++;
                    if (currentItr.hasNext()) {
                        return true;
                    }
                }
            }
        }
        // Deep rekursion for prefix 'path' nodes that may provide prozessors further down the path:
        if (deepRekursionStart == null) {
            // Descent stopped because the path ran out or the node had no children, so every node
            // below it is scanned, each provider getting this level's remaining path.
            deepRekursionStart = stack[currentDepth].node;
            if (deepRekursionStart.subs != null) { 
                // Initialte rekursion:
                if (currentDepth + 1 >= stack.length) {
                    growStack();
                }
                currentDepth++;
                stack[currentDepth].itr = deepRekursionStart.subs.values().iterator();
                stack[currentDepth].path = stack[currentDepth-1].path;
            }
        }
        while (deepRekursionStart != stack[currentDepth].node) {
            while (stack[currentDepth].itr.hasNext()) {
                // A node with children pushes a new level before its providers are asked, so the
                // stepBack offset reads providers from the node just taken; after a hit, later
                // calls continue with its children.
                stack[currentDepth].node = (HanProvNode) stack[currentDepth].itr.next();
                boolean stepBack = false;
                if (stack[currentDepth].node.subs != null) {
                    // Step down the node chain.
                    if (currentDepth + 1 >= stack.length) {
                        growStack();
                    }
                    currentDepth++;
                    stack[currentDepth].itr = stack[currentDepth-1].node.subs.values().iterator();
                    stack[currentDepth].path = stack[currentDepth-1].path;
                    stepBack = true;
                }
                currentList = stack[currentDepth + (stepBack ? -1 : 0)].node.providers;
                currentIdx = 0;
                if (null != currentList) {
                    while (currentIdx < currentList.size()) {
                        currentItr = currentList.get(currentIdx).iterator(event, stack[currentDepth].path);
                        currentIdx++;
                        if (currentItr.hasNext()) {
                            return true;
                        }
                    }
                }
            }
            // Child iterator exhausted: pop one level and continue with the parent's remaining
            // siblings.
            currentDepth--;
        }
        if (wildCardItr != null && wildCardItr.hasNext()) {
            // Initiate rekursive call to entry scan the wildcard.
            currentDepth = wildCardDepth;
            processSuffix = true;
            deepRekursionStart = null;
            HanProvNode nd = wildCardItr.next();
            currLevel = stack[currentDepth];
            currLevel.node = nd;
            currLevel.path = wildcardSuffix;
            currentList = nd.providers;
            currentIdx = 0;
            return hasNext();            
        }
        return false;
    }

    @Override
    public IEventHandler next() {
        try {
            // If currentItr is null or the handler throws, the error is printed and the following
            // handler is returned instead, so next also works without a prior hasNext.
            return currentItr.next();
        } catch (Throwable th) {
            th.printStackTrace();
            if (hasNext()) {
                return next();
            }
            throw new NoSuchElementException();
        }
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }

    private final void growStack() {
        // Grows by a single slot each time and also raises the shared starting size.
        maxDepth++;
        Level[] tmpStack = stack;
        stack = new Level[tmpStack.length + 1];
        for (int i = 0; i < tmpStack.length; i++) {
            stack[i] = tmpStack[i];
        }
        for (int i = tmpStack.length; i < stack.length; i++) {
            stack[i] = new Level();
        }
    }
    
}
