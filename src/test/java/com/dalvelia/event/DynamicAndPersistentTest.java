/*
 * Covers dynamic providers and persistent events. A dynamic provider makes one handler per key
 * matched by a star segment, or one handler shared by all keys under a question-mark segment.
 * Persistent events are replayed to providers registered later, including providers at star paths
 * and events sent to star paths. The handlers helper copies a provider's key-to-handler iterator
 * into a map.
 */
package com.dalvelia.event;

import static com.dalvelia.event.Recorder.event;
import static org.junit.jupiter.api.Assertions.*;

import com.dalvelia.event.internal.handlerprov.EventHandlerProviderRegistry;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class DynamicAndPersistentTest {

	static Map<String, Recorder> handlers(IDynamicEventHandlerProvider<Recorder> provider) {
		Map<String, Recorder> handlers = new HashMap<>();
		for (Iterator<Map.Entry<String, Recorder>> itr = provider.handlers(); itr.hasNext();) {
			Map.Entry<String, Recorder> entry = itr.next();
			handlers.put(entry.getKey(), entry.getValue());
		}
		return handlers;
	}

	@Test
	void starPathMakesOneHandlerPerKeyAndQuestionMarkSharesOne() {
		EventManager man = EventManager.getInstance("dynamic");
		IDynamicEventHandlerProvider<Recorder> perKey = EventManager.createDynamicProvider(Recorder.class);
		man.register(perKey, "dyn.*.in");
		// The recorder is renamed by setSharedInfo to its dynamic key, so the handler for dyn.a.in
		// answers under a.
		Recorder a = (Recorder) event(man, "ping", "dyn.a.in").sendSync().get("a");
		Recorder b = (Recorder) event(man, "ping", "dyn.b.in").sendSync().get("b");
		assertSame(a, event(man, "ping", "dyn.a.in").sendSync().get("a"));
		assertNotSame(a, b);
		assertEquals(Map.of("a", a, "b", b), handlers(perKey));
		// Both pings to dyn.a.in reached the same handler, which was made at the first ping.
		assertEquals(2, a.seen.size());

		man.register(EventManager.createDynamicProvider(Recorder.class), "one.?.in");
		// Under the question-mark path the handler answers under its default name Recorder. Keys a
		// and b get the same instance.
		Object first = event(man, "ping", "one.a.in").sendSync().get("Recorder");
		assertNotNull(first);
		assertSame(first, event(man, "ping", "one.b.in").sendSync().get("Recorder"));
	}

	@Test
	void persistedEventsReachLaterRegistrations() throws Exception {
		EventManager man = EventManager.getInstance("persistent");
		IEvent event = event(man, "state", "pers.k.in");
		event.setPersistent(true);
		event.sendSync();
		event(man, "transient", "pers.k.in").sendSync();

		Recorder late = new Recorder("late");
		man.register(EventManager.createEventHandlerProvider(late), "pers.k.in");
		// The permit comes from the replayed persisted state event. The transient event is not
		// replayed, as the seen list below shows.
		assertTrue(late.arrivals.tryAcquire(10, TimeUnit.SECONDS));

		IDynamicEventHandlerProvider<Recorder> perKey = EventManager.createDynamicProvider(Recorder.class);
		man.register(perKey, "pers.*.in");
		// Handler k exists right after registration because the persisted event at pers.k.in was
		// replayed along the star path.
		Recorder k = handlers(perKey).get("k");
		assertTrue(k.arrivals.tryAcquire(10, TimeUnit.SECONDS));
		assertEquals(List.of("state:Single"), late.seen);
		assertEquals(List.of("state:Single"), k.seen);
	}

	@Test
	void aSetWithAStarPathKeepsTheProviderForTheOtherPaths() throws Exception {
		EventManager man = EventManager.getInstance("mixed");
		IEvent event = event(man, "state", "flat");
		event.setPersistent(true);
		event.sendSync();
		IDynamicEventHandlerProvider<Recorder> perKey = EventManager.createDynamicProvider(Recorder.class);
		man.register(perKey, new LinkedHashSet<>(List.of("flat", "mix.*.in")));
		// Alongside a star path, the provider still serves the plain path flat through a single
		// handler, which the persisted event reaches.
		Recorder single = perKey.iterator(null, null).next();
		assertTrue(single.arrivals.tryAcquire(10, TimeUnit.SECONDS));
		assertEquals(List.of("state:Single"), single.seen);

		IEvent ping = event(man, "ping", null);
		// A separate registry repeats the mixed registration with the paths in reverse order. It
		// also checks that unregistering a dynamic provider leaves nothing at its star path.
		EventHandlerProviderRegistry reg = new EventHandlerProviderRegistry();
		reg.register(perKey, new LinkedHashSet<>(List.of("mix.*.in", "flat")));
		Iterator<IEventHandler> flat = reg.iterator(ping, "flat");
		assertTrue(flat.hasNext());
		assertSame(single, flat.next());
		IEventHandlerProvider<?> dynamic = reg.register(EventManager.createDynamicProvider(Recorder.class), Set.of("gone.*.in"));
		reg.unregister(dynamic);
		assertFalse(reg.iterator(ping, "gone.k.in").hasNext());
	}

	@Test
	void persistedEventsAtStarPathsReachRegistrationsAlongThem() throws Exception {
		EventManager man = EventManager.getInstance("persistentStar");
		for (String[] sent : new String[][] { { "word", "p.k.z" }, { "starBelow", "p.*.q" }, { "star", "p.*" } }) {
			IEvent event = event(man, sent[0], sent[1]);
			event.setPersistent(true);
			event.sendSync();
		}
		Recorder late = new Recorder("late");
		man.register(EventManager.createEventHandlerProvider(late), "p.k.q");
		// Two permits are expected: the events persisted at p.*.q and p.* match p.k.q, while the
		// one at p.k.z does not.
		assertTrue(late.arrivals.tryAcquire(2, 10, TimeUnit.SECONDS));
		assertEquals(Set.of("starBelow:Single", "star:Single"), Set.copyOf(late.seen));
	}
}
