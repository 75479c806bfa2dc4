/*
 * Event priority levels, each carrying an integer weight that rises from Idle to Alert.
 */
package com.dalvelia.event;

public enum EventPriority {
	Idle(0),
	Bkgnd(1),
	Timer(3),
	Low(5),
	Normal(7),
	High(9),
	Alert(12);
	
	private int val;
	private EventPriority( int val ) {
		this.val = val;
	}
	
	public int getIntValue() {
		return val;
	}
}
