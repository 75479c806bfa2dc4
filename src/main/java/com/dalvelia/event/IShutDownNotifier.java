/*
 * Declares one no-argument method, waitForShutDown, which returns nothing.
 */
package com.dalvelia.event;

public interface IShutDownNotifier {
	void waitForShutDown();
}
