/*
 * Checks the per-session bookkeeping of the singleton connection tracer by reading its private map
 * through reflection. Two opens give a counter of two, and duplicate json types are counted once.
 * The entry leaves the map only at the second close.
 */
package com.dalvelia.event;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ConcurrentConnectionsTracerTest {

	@Test
	void connectionsAndManagersAreCountedPerSessionUntilTheLastCloses() throws Exception {
		Field field = ConcurrentConnectionsTracer.class.getDeclaredField("cons");
		field.setAccessible(true);
		ConcurrentConnectionsTracer tracer = ConcurrentConnectionsTracer.getInstance();
		Map<?, ?> cons = (Map<?, ?>) field.get(tracer);

		tracer.open("traced");
		tracer.open("traced");
		tracer.type("traced", "json", true);
		tracer.type("traced", "json", true);
		tracer.type("traced", "plain");
		tracer.event("traced");
		ConcurrentConnectionsTracer.Connections c = (ConcurrentConnectionsTracer.Connections) cons.get("traced");
		assertEquals(2, c.counter);
		assertEquals(Map.of("json", true, "plain", false), c.managers);
		assertEquals(1, c.jsonManagers);
		// Typing an existing manager again without the flag takes the json count from one to zero.
		tracer.type("traced", "json");
		assertEquals(0, c.jsonManagers);

		tracer.close("traced");
		assertSame(c, cons.get("traced"));
		tracer.close("traced");
		assertNull(cons.get("traced"));
	}
}
