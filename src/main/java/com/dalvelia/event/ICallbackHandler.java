/*
 * Receives an event with its result info; IEvent.sendAsync accepts it as completion listener.
 */
package com.dalvelia.event;

public interface ICallbackHandler {
	void handleCallback( IEvent event, IResultInfo result );
}
