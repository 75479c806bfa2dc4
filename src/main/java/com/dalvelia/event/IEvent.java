/*
 * Event contract: an id, payload, discard info, persistence, priority, and a destination provider
 * plus path, sent asynchronously (optionally with a callback) or synchronously returning results.
 */
package com.dalvelia.event;

public interface IEvent {
	int getEventId();
	
	void setDiscardInfo(EventDiscardInfo value);
	EventDiscardInfo getDiscardInfo();
	
	void setPayload(Object obj);
	Object getPayload();

	void setPersistent(boolean value);
	
	void setPriority( EventPriority priority );
	
	void setDestination(IEventHandlerProvider<? extends IEventHandler> provider, String pathInfo);
	String getPath();
	
	void sendAsync();
	void sendAsync(ICallbackHandler completionListener);
	
	IResultInfo sendSync();
}
