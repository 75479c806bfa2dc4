package com.dalvelia.event;

/**
 * This interface defines the listener interface for handling events. If the event was 
 * undone so an undo event is distributed, undoable info, coming with the undo event,
 * have to be replaced by new undo infos.
 *  
 * For distribution it is helpful to have a single handler to be distributed to more than
 * a single handler in a single session or even to handlers of different sessions. Especially 
 * in case, more than one event also reaches the same handler it is quite important to have 
 * multiple instances of a single handler's implementation, i.e. to avoid out-of-sequence processing
 * and to use all modern processor's cores without the inherit overhead of thread synchronization.
 * A single instance of a handler would pipeline the events and lengthen the processing time - therefore
 * only a different handler's instance could handle an event important not the be processed delayed.
 *  
 * In general it is NOT required to make a handler able to be deserialized, as serialized instances don't need
 * to be send back and are only used for persistent storage or serialization of own variables. A handler able to
 * be distributed needs only to define a constructor with no arguments that could be used to construct a second and
 * all following instances for a processing chain. This anticipates that a handler also never holds work-data; it may 
 * only hold static data.
 * However than all handlers created by such a processing chain are of the same class but different runtime-instances. 
 */
public interface IEventHandler {
	void handleEvent(IEvent event, IUndoInfo undoable, IResultInfo result);
	void handleUndoEvent(IEvent event, IUndoInfo undoable, IResultInfo result);
	
	IDiscardControl provideAccessControl();
}
