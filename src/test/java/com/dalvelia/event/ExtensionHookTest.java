/*
 * Checks handler hooks declared through the extension registry. An eager hook exists once the
 * session starts, while a lazy hook is created only when an event reaches its path. The registry
 * is installed once, before all tests, from a plugin document declaring both hooks.
 */
package com.dalvelia.event;

import static com.dalvelia.event.Recorder.event;
import static org.junit.jupiter.api.Assertions.*;

import com.dalvelia.event.example.EventExample;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ExtensionHookTest {

	public static class Eager extends Recorder {
	}

	public static class Lazy extends Recorder {
		static final AtomicInteger created = new AtomicInteger();

		public Lazy() {
			created.incrementAndGet();
		}
	}

	@BeforeAll
	static void installRegistry() throws Exception {
		EventExample.installRegistry("com.dalvelia.event.test", "<plugin><extension point=\"com.dalvelia.event.EventHandlerHook\">"
				+ "<hook class=\"com.dalvelia.event.ExtensionHookTest$Eager\"><paths path=\"hook.eager\"/><paths path=\"hook.both\"/></hook>"
				+ "<hook class=\"com.dalvelia.event.ExtensionHookTest$Lazy\" lazy=\"true\"><paths path=\"hook.lazy\"/></hook>"
				+ "</extension></plugin>");
	}

	@Test
	void declaredHooksReceiveEventsAtTheirPaths() {
		// Lazy counts its constructions, so the check compares against the count taken before the
		// session starts.
		int lazyBefore = Lazy.created.get();
		EventManager man = EventManager.getInstance("hooks");
		assertEquals(lazyBefore, Lazy.created.get());

		assertNotNull(event(man, "ping", "hook.both").sendSync().get("Eager"));
		IResultInfo result = event(man, "ping", "hook.lazy").sendSync();
		assertNotNull(result.get("Lazy"));
		// Eager is declared at hook.eager and hook.both only, so it does not answer at hook.lazy.
		assertNull(result.get("Eager"));
		// The event at hook.lazy created exactly one Lazy.
		assertEquals(lazyBefore + 1, Lazy.created.get());
	}
}
