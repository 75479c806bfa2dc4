package com.dalvelia.event;

public enum EventDiscardInfo {
	Single, // Discard single event. Default.
	Start,	// Discard Progress events and all other events. Discarded event is processed immediately.
	Progress, // Discard self Progress and all other events.
	End			// Discard End event and all other events. Already discarded End leads to discard whole event self.
}
