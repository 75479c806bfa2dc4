/*
 * Map-like store of named result values, offering put, get and iteration over entries.
 */
package com.dalvelia.event;

import java.util.Map;
import java.util.Set;

public interface IResultInfo {
	Object put(String name, Object obj);
	Object get( String name );
	Set<Map.Entry<String,Object>> entrySet();
}
