/*
 * An event handler that also receives a dynamic path and shared info.
 */
package com.dalvelia.event;

import java.util.Map;

public interface IDynamicEventHandler extends IEventHandler {

	void setSharedInfo( String dynPath, Map<String, Object> sharedInfo );

}
