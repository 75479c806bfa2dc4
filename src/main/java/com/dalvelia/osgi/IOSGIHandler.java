package com.dalvelia.osgi;

/**
 * Handles the configuration elements of one extension point: creates the runtime object
 * that an element declares, and tells the key it stands under.
 */
public interface IOSGIHandler<K, V> {
	V createRuntime(OSGIAccess access);

	K getKey(OSGIAccess access);
}
