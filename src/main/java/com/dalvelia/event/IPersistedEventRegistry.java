package com.dalvelia.event;

/**
 * This marker interface can be used to read & write to this registry.
 * Read means to specify the paths and to get informed when a previously unknown path is reached.
 * Write means to register a provider for the previously unknown path. 
 */
public interface IPersistedEventRegistry {

}
