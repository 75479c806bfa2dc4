/*
 * Walks a tree of persisted-event nodes along a dot-separated path and yields the events stored
 * there. Events of every node matched along the path come first, then those of every node below
 * the last match, depth-first. A segment without an exact child follows the "*" child instead.
 * When both an exact child and "*" exist, the exact branch is taken first and the "*" branch is
 * remembered and searched afterwards. All advancing happens in hasNext(), which keeps its position
 * in an explicit stack of levels, while next() only reads from the current event iterator.
 */
package com.dalvelia.event.internal.persistance;

import com.dalvelia.event.IEvent;
import com.dalvelia.utils.IntHashtable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public class PersEventItr implements Iterator<IEvent> {
    // fields
    private static int maxDepth = 10;
    /**
     * One stack slot: the node reached and the part of the path still to match below it. During
     * the subtree walk, the slot also holds the iterator over the children of the node one level
     * up.
     */
    private class Level {
        public PersEventNode node;
        public String        path;
        public Iterator<?>   itr;
    }
    private Level[] stack = new Level[maxDepth];
    private int currentDepth;
    private Iterator<IEvent> currentItr;
    /**
     * Node whose subtree walk is in progress or finished. It stays null until the path walk ends
     * and is reset to null for each remembered wildcard branch.
     */
    private PersEventNode deepRekursionStart;
    /**
     * True while path segments are still being matched.
     */
    private boolean processSuffix = true;
    private List<Wildcard> wildcardNodes;

    /**
     * A "*" branch that was passed over: its node, the stack depth it would occupy, and the path
     * left to match beneath it.
     */
    private class Wildcard {
        public PersEventNode node;
        public int depth;
        public String suffix;
    }

    // construct
    public PersEventItr(PersEventNode root, String path) {
        for (int i=0; i<stack.length; i++) {
            stack[i] = new Level();
        }
        Level level = stack[0];
        level.node = root;
        level.path = path;
        currentDepth = 0;
    }
    
    // iterator
    public boolean hasNext() {
        // exists current iterator in progress
        if (currentItr != null && currentItr.hasNext()) return true;
        
        // heap level
        Level currLevel = stack[currentDepth];
        
        // follow path
        while (processSuffix) {
            // A null path means every segment has been matched.
            if (currLevel.path == null) {
                // hit, stop processing suffix
                processSuffix = false;
                break;
            }
            if (currLevel.node.subs == null) {
                // no more nodes
                processSuffix = false;
                break;
            }
            
            int delimIdx = currLevel.path.indexOf('.'); 
            // current step
            String prefix = delimIdx != -1 ? currLevel.path.substring(0, delimIdx) : currLevel.path;

            // check for path element
            PersEventNode nd, wildcard;
            // Example: for path "a.b" at a node with children "a" and "*", the walk follows "a"
            // and saves "*" at depth+1 with suffix "b".
            if ((nd = currLevel.node.subs.get(prefix)) == null) {
                // no match for path element word, take wildcard branch
                if ((nd = currLevel.node.subs.get("*")) == null) {
                    // no match on wildcard, only the remembered wildcard branches remain
                    deepRekursionStart = currLevel.node;
                    // With the start set to the current node, the subtree-walk condition below
                    // fails at once, so nothing under an unmatched segment is searched.
                    processSuffix = false;
                    break;
                }
            } else if ((wildcard = currLevel.node.subs.get("*")) != null) {
                // match on wildcard and match on path element word, remember wildcard branch
                if (wildcardNodes == null) wildcardNodes = new ArrayList<Wildcard>();
                
                Wildcard wc = new Wildcard();
                wc.node = wildcard;
                wc.depth = currentDepth + 1;
                wc.suffix = delimIdx != -1 ? currLevel.path.substring(delimIdx + 1) : null;
                wildcardNodes.add(wc);
            }

            // calculate suffix
            String suffix = delimIdx != -1 ? currLevel.path.substring(delimIdx + 1) : null;

            // grow stack
            if (currentDepth + 1 >= stack.length) growStack();
            currentDepth++;
            
            // step down
            currLevel = stack[currentDepth];
            currLevel.node = nd;
            currLevel.path = suffix;

            // recall: stack[currentDepth].node == nd

            // check for processable events
            IntHashtable<IEvent> persistedEvents = nd.persistedEvents;
            // Returning here leaves the stack as it is, so the next hasNext() resumes the path
            // walk at this depth.
            if (persistedEvents != null) {
                // found processable event(s)
                currentItr = persistedEvents.iterator();
                if (currentItr.hasNext()) return true;
            }
        }

        if (deepRekursionStart == null) {
            // init deep rekursion
            deepRekursionStart = stack[currentDepth].node;

            // A leaf ends the walk immediately; otherwise a level that iterates its children is
            // pushed.
            if (deepRekursionStart.subs != null) {
                if (currentDepth + 1 >= stack.length) growStack();
                currentDepth++;
                stack[currentDepth].itr = deepRekursionStart.subs.values().iterator();
                stack[currentDepth].path = stack[currentDepth - 1].path;
            }
        }

        // Loops until the levels pushed during the walk are popped back to the start node's depth.
        while(deepRekursionStart != stack[currentDepth].node) {
            // iterate
            while (stack[currentDepth].itr.hasNext()) {
                // no more switch to parent level: currentDepth >= 1
                // next node to investigate
                stack[currentDepth].node = (PersEventNode) stack[currentDepth].itr.next();

                // stepBack becomes -1 when a child level was just pushed, so the events read below
                // still belong to the node taken from the iterator. Its children are visited on
                // the next pass.
                int stepBack = 0;

                // sub investigation
                if (stack[currentDepth].node.subs != null) {
                    if (currentDepth + 1 >= stack.length) growStack();
                    currentDepth++;
                    stack[currentDepth].itr = stack[currentDepth - 1].node.subs.values().iterator();
                    stack[currentDepth].path = stack[currentDepth - 1].path;
                    
                    stepBack = -1;
                }

                // check for processable events
                IntHashtable<IEvent> persistedEvents = stack[currentDepth + stepBack].node.persistedEvents;
                if (persistedEvents != null) {
                    // next call
                    currentItr = persistedEvents.iterator();
                    if (currentItr.hasNext()) {
                        // found processable event(s)
                        return true;
                    }
                }
            }
            // This level's children are exhausted, so the walk returns to the parent level's
            // iterator.
            currentDepth--;
        }

        // check on wildcards not in path
        if (wildcardNodes != null) {
            // Saved branches are taken last-first, so the deepest remembered wildcard is searched
            // first.
            Wildcard wc = wildcardNodes.remove(wildcardNodes.size() - 1);
            if (wildcardNodes.isEmpty()) wildcardNodes = null;

            PersEventNode nd = wc.node;
            
            processSuffix = true;
            deepRekursionStart = null;

            // Restarts the path walk from the saved wildcard node at its own depth. The recursive
            // call returns that node's events first and then goes on matching the suffix.
            currentDepth = wc.depth;
            // heap level
            currLevel = stack[currentDepth];
            currLevel.node = nd;
            currLevel.path = wc.suffix;
            // events of the wildcard node itself
            if (nd.persistedEvents != null) currentItr = nd.persistedEvents.iterator();

            return hasNext(); // yikes, recalled!
        }
        
        return false;
    }

    /**
     * Relies on hasNext() having set currentItr. If reading fails, the exception is printed and
     * the search moves on to the next match, or NoSuchElementException is thrown when none is
     * left.
     */
    public IEvent next() {
        try {
            return currentItr.next();
        } catch (Throwable th) {
            th.printStackTrace();
            if (hasNext()) {
                return next();
            } else {
                throw new NoSuchElementException();
            }
        }
    }
    public void remove() {
        throw new UnsupportedOperationException();
    }
    
    /**
     * Grows by one slot and gives the new slot its own Level, because the walk writes into slots
     * without creating them.
     */
    private final void growStack() {
        maxDepth++;
        Level[] tmpStack = stack;
        stack = new Level[tmpStack.length + 1];
        for (int i = 0; i < tmpStack.length; i++) {
            stack[i] = tmpStack[i];
        }
        // new slots need their own level objects
        for (int i = tmpStack.length; i < stack.length; i++) {
            stack[i] = new Level();
        }
    }
}
