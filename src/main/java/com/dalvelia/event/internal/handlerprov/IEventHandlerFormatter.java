/*
 * Lets a provider write its own tree-dump text, given the indent prefix.
 */
package com.dalvelia.event.internal.handlerprov;

public interface IEventHandlerFormatter {

    String toString(String pre);
    
}
