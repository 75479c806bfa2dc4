package com.dalvelia.event;

/**
 * Marker interface to mark a handler class to never discard events of type Progress (e.g. UI edits).
 * Handlers not marking themself to prevent discarding will get a DiscardControl instance 
 * where Progress events are discarded when more Progress or End events are coming.
 * To mark a handler to never discard these event, return a marker instance in the method provideAccessControl().    
 */
public interface IDiscardControl {
}
