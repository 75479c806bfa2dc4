package com.dalvelia.event;

import java.util.Map;

public interface IDynamicEventHandler extends IEventHandler {

	void setSharedInfo( String setupMethod, Map<String, Object> sharedInfo );

}
