package com.dalvelia.event.internal.handlerprov;

import com.dalvelia.event.IEvent;
import com.dalvelia.event.IEventHandler;
import com.dalvelia.event.IEventHandlerProvider;
import com.dalvelia.event.InvalidRegistryPathException;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Tree of providers keyed by dot-separated path segments. lookup keeps, per provider, the paths it
 * was added under, so unregister can walk the same nodes.
 */
public class EventHandlerProviderRegistry implements IEventHandlerProvider<IEventHandler> {
    protected HanProvNode root = new HanProvNode();
    protected Hashtable<IEventHandlerProvider<? extends IEventHandler>,Set<String>> lookup = new Hashtable<>();
    protected DynamicEventHandlers dyns = new DynamicEventHandlers(this);

    public EventHandlerProviderRegistry() {
        EventHookFactory factory = new EventHookFactory();
        factory.registerHooks(this);
    }

    /** Registers one IEventHandlerProvider to a single path. 
     * @param provider
     * @param path
     * @return the registered IEventHandlerProvider, return value may differ from the requested IEventHandlerProvider to be registered.
     * @throws InvalidRegistryPathException - If the string encoded path does contain an '..' as path-separator.
     */
    public IEventHandlerProvider<? extends IEventHandler> register(IEventHandlerProvider<? extends IEventHandler> provider, String path) {
        try { 
            if (path.contains("..")) {
                throw new InvalidRegistryPathException();
            }
            // A wildcard path stores a dynamic wrapper at the node before the wildcard: "a.b.*.c"
            // ends at "a.b", and "*.c" at the root.
            int dynIdx = path.indexOf('*');
            dynIdx = dynIdx < 0 ? path.indexOf('?') : dynIdx;
            if (dynIdx >= 0) { 
                provider = dyns.createEventHandler(provider, path);
                path = dynIdx > 0 ? path.substring(0, dynIdx - 1) : "";
            }
            StringTokenizer separatedPath = new StringTokenizer(path, ".");
            root.add(provider, separatedPath);
            Set<String> existingPaths = lookup.get(provider);
            if (existingPaths == null) {
                lookup.put(provider, existingPaths = new HashSet<>());
            }
            existingPaths.add(path);
            // For a wildcard path, lookup holds the wrapper rather than the argument, so callers
            // must keep this return value to unregister.
            return provider;
        } catch (NullPointerException npe) {
            // A null path fails at contains and Hashtable rejects a null key; both surface as
            // InvalidRegistryPathException.
            System.err.println("Illegal Path: "+path+" of "+provider);
            throw new InvalidRegistryPathException();
        }
    }

    /** Registers an IEventHandlerProvider to multiple paths. 
     * @param provider
     * @param paths
     * @return the registered IEventHandlerProvider, return value may differ from the requested IEventHandlerProvider to be registered.
     * @throws InvalidRegistryPathException - If any of the string encoded path does contain an '..' as path-separator.
     */
    public IEventHandlerProvider<? extends IEventHandler> register(IEventHandlerProvider<? extends IEventHandler> provider, Set<String> paths) {
        try {
            // Each path is handled on its own and may get its own wrapper. The result is the one
            // from the last path iterated, and a '..' path aborts with the earlier paths left
            // registered.
            IEventHandlerProvider<? extends IEventHandler> registered = provider;
            Iterator<String> pathsItr = paths.iterator();
            while (pathsItr.hasNext()) {
                String path = pathsItr.next();
                IEventHandlerProvider<? extends IEventHandler> prov = provider;
                if (path.contains("..")) {
                    throw new InvalidRegistryPathException();
                }
                int dynIdx = path.indexOf('*');
                dynIdx = dynIdx < 0 ? path.indexOf('?') : dynIdx;
                if (dynIdx >= 0) { 
                    prov = dyns.createEventHandler(provider, path);
                    path = dynIdx > 0 ? path.substring(0, dynIdx - 1) : "";
                }
                StringTokenizer separatedPath = new StringTokenizer(path, ".");
                root.add(prov, separatedPath);
                Set<String> existingPaths = lookup.get(prov);
                if (existingPaths == null) {
                    lookup.put(prov, existingPaths = new HashSet<>());
                }
                existingPaths.add(path);
                registered = prov;
            }
            return registered;
        } catch (NullPointerException npe) {
            StringBuilder b = new StringBuilder();
            for (String path : paths) {
                b.append(" " + path);
            }
            System.err.println("Illegal Paths: "+b.toString()+" of "+provider);
            throw new InvalidRegistryPathException();
        }
    }
    
    /** Unregisters a provider.
     * @param provider
     */
    public void unregister(IEventHandlerProvider<? extends IEventHandler> provider) {
        // The stored paths are the truncated ones, matching what add used. An unknown provider is
        // ignored.
        Set<String> paths = lookup.get(provider);
        if (paths == null) {
            return;
        }
        Iterator<String> pathsItr = paths.iterator();
        while (pathsItr.hasNext()) {
            String path = pathsItr.next();
            StringTokenizer separatedPath = new StringTokenizer(path, ".");
            root.remove(provider, separatedPath);
        }
        lookup.remove(provider);
    }

    /** Iterator implementation as IEventHandlerProvider.
     * @see com.dalvelia.event.IEventHandlerProvider#iterator(com.dalvelia.event.IEvent, java.lang.String)
     */
    @Override
    public Iterator<IEventHandler> iterator(IEvent event, String suffix) {
        return new HanProvItr(root, event, suffix);
    }

    /** Iterator implementation without event and suffix.
     * @see com.dalvelia.event.IEventHandlerProvider#iterator()
     */
    @Override
    public Iterator<IEventHandler> iterator() {
        // With no path, the walk visits root providers and then every node beneath the root,
        // passing a null event.
        return iterator(null,null);
    }

    /** Dumps the registry content. 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return root.dumpContent("");
    }
}
