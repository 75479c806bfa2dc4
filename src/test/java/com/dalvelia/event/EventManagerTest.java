/*
 * Drives the event manager through sessions looked up by name. It covers registering providers at
 * dotted paths, synchronous and asynchronous delivery, fixed destinations, session state seen from
 * inside handlers, and shutdown of a session and of the whole manager. The answered helper reduces
 * a result info to the names of the recorders that answered, since each recorder puts itself under
 * its name.
 */
package com.dalvelia.event;

import static com.dalvelia.event.Recorder.event;
import static org.junit.jupiter.api.Assertions.*;

import com.dalvelia.event.util.EventHandlerProviderContainer;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class EventManagerTest {

	static Set<String> answered(IResultInfo result) {
		return result.entrySet().stream().map(e -> e.getKey()).collect(Collectors.toSet());
	}

	@Test
	void sendSyncReachesHandlersAtThePathItsPrefixesAndBelow() {
		EventManager man = EventManager.getInstance("register");
		IEventHandlerProvider<Recorder> at = EventManager.createEventHandlerProvider(new Recorder("at"));
		man.register(at, "a.b");
		man.register(EventManager.createEventHandlerProvider(new Recorder("prefix")), new HashSet<>(Arrays.asList("a", "x")));
		// A set or an array registers the provider at every listed path. A list of recorders
		// becomes one provider holding both.
		man.register(EventManager.createEventHandlerProvider(Arrays.asList(new Recorder("below"), new Recorder("below2"))), new String[] { "a.b.c", "y" });
		man.register(EventManager.createEventHandlerProvider(new Recorder("aside")), "a.z");

		// An event at a.b reaches the handlers at a.b, at its prefix a and below it at a.b.c, but
		// not at the sibling a.z.
		assertEquals(Set.of("at", "prefix", "below", "below2"), answered(event(man, "ping", "a.b").sendSync()));
		assertEquals(Set.of("prefix"), answered(event(man, "ping", "x").sendSync()));
		assertEquals(Set.of("below", "below2"), answered(event(man, "ping", "y").sendSync()));
		// A trailing star reaches every handler under a, including aside.
		assertEquals(Set.of("prefix", "at", "below", "below2", "aside"), answered(event(man, "ping", "a.*").sendSync()));
		assertTrue(event(man, "ping", "nowhere").sendSync().entrySet().isEmpty());

		man.unregister(at);
		assertEquals(Set.of("prefix", "below", "below2"), answered(event(man, "ping", "a.b").sendSync()));
		// An empty segment between the dots makes the path invalid.
		assertThrows(InvalidRegistryPathException.class, () -> man.register(at, "a..b"));
	}

	@Test
	void aStarSegmentReachesEverySiblingThatHoldsTheRestOfThePath() {
		EventManager man = EventManager.getInstance("star");
		man.register(EventManager.createEventHandlerProvider(new Recorder("a")), "w.a.x");
		man.register(EventManager.createEventHandlerProvider(new Recorder("b")), "w.b.z");
		man.register(EventManager.createEventHandlerProvider(new Recorder("c")), "w.c.x");
		// Only w.a.x and w.c.x hold x after the star segment. w.b.z does not.
		assertEquals(Set.of("a", "c"), answered(event(man, "ping", "w.*.x").sendSync()));
	}

	@Test
	void sendAsyncCallsBackWhenTheHandlersAreDone() throws Exception {
		EventManager man = EventManager.getInstance("async");
		man.register(EventManager.createEventHandlerProvider(new Recorder("r")), "a");
		CompletableFuture<IResultInfo> done = new CompletableFuture<>();
		event(man, "ping", "a.b").sendAsync((event, result) -> done.complete(result));
		assertNotNull(done.get(10, TimeUnit.SECONDS).get("r"));

		CompletableFuture<IResultInfo> none = new CompletableFuture<>();
		event(man, "ping", "nowhere").sendAsync((event, result) -> none.complete(result));
		// With no handler at the path the callback still fires, with an empty result.
		assertTrue(none.get(10, TimeUnit.SECONDS).entrySet().isEmpty());
	}

	@Test
	void sendSyncWaitsForTheHandlersThroughAnInterrupt() throws Exception {
		EventManager man = EventManager.getInstance("interrupted");
		man.register(EventManager.createEventHandlerProvider(new Recorder("r")), "i");
		CountDownLatch hold = new CountDownLatch(1);
		IEvent event = event(man, "ping", "i");
		// The latch payload keeps the handler busy, so the sender is still blocked inside sendSync
		// when it gets interrupted.
		event.setPayload(hold);
		CompletableFuture<Object> answer = new CompletableFuture<>();
		Thread sender = new Thread(() -> answer.complete(event.sendSync().get("r")));
		sender.start();
		// This polls until the sender has blocked in sendSync before interrupting it.
		while (sender.getState() != Thread.State.WAITING)
			Thread.sleep(10);
		sender.interrupt();
		sender.join(200);
		hold.countDown();
		// The answer arrives after the latch opens, so the interrupt did not end the wait without
		// the handler's result.
		assertNotNull(answer.get(10, TimeUnit.SECONDS));
	}

	@Test
	void aFailingHandlerKeepsNeitherTheOthersNorTheSenderWaiting() {
		EventManager man = EventManager.getInstance("failing");
		man.register(EventManager.createEventHandlerProvider(new Recorder() {
			@Override
			public void handleEvent(IEvent event, IUndoInfo undoable, IResultInfo result) {
				throw new IllegalStateException("handler failure for the test");
			}
		}), "f");
		man.register(EventManager.createEventHandlerProvider(new Recorder("after")), "f");
		// The throwing handler gives no answer, yet the other handler at f still answers and
		// sendSync returns.
		assertEquals(Set.of("after"), answered(event(man, "ping", "f").sendSync()));
	}

	@Test
	void setDestinationSendsOnlyToTheGivenProvider() {
		EventManager man = EventManager.getInstance("destination");
		man.register(EventManager.createEventHandlerProvider(new Recorder("early")), "a");
		IEvent event = event(man, "ping", "a");
		// createStatic takes the providers at a as they are now, so late, registered afterwards,
		// is not reached.
		IEventHandlerProvider<IEventHandler> fixed = man.createStatic(event, "a");
		man.register(EventManager.createEventHandlerProvider(new Recorder("late")), "a");
		event.setDestination(fixed, "a");
		assertEquals(Set.of("early"), answered(event.sendSync()));

		// A container given as the destination receives the event without ever being registered
		// with the manager.
		EventHandlerProviderContainer container = new EventHandlerProviderContainer();
		container.add(new Recorder("contained"));
		event = event(man, "ping", "a");
		event.setDestination(container, "a");
		assertEquals(Set.of("contained"), answered(event.sendSync()));
	}

	@Test
	void handlersReachTheirSessionAndEventsKeepTheirNames() {
		int id = EventManager.getEventId("named");
		assertEquals(id, EventManager.getEventId("named"));
		assertNotEquals(id, EventManager.getEventId("other"));
		assertEquals("named", EventManager.getEventName(id));
		// Outside any handler there is no current session: getInstance() returns null and the
		// session id reads NULL.
		assertNull(EventManager.getInstance());
		assertEquals("NULL", EventManager.getCurrentSessionId());

		EventManager man = EventManager.getInstance("session");
		assertSame(man, EventManager.getInstance("session"));
		man.putSessionCachedObject("key", "cached");
		man.register(EventManager.createEventHandlerProvider(new Recorder() {
			@Override
			public void handleEvent(IEvent event, IUndoInfo undoable, IResultInfo result) {
				// Inside a handler the current session is the sending one, so the object cached
				// before registration is found.
				result.put("session", EventManager.getCurrentSessionId());
				result.put("cached", EventManager.getInstance().getSessionCachedObject("key"));
			}
		}), "s");
		IResultInfo result = event(man, "named", "s").sendSync();
		assertEquals("session", result.get("session"));
		assertEquals("cached", result.get("cached"));
	}

	@Test
	void sessionShutDownPreparesHandlersStopsWorkersAndRemovesTheSession() {
		EventManager man = EventManager.getInstance("closing");
		int running = EventManager.countRunningInstances();
		assertTrue(EventManager.isActive("closing"));
		assertTrue(Arrays.asList(EventManager.getRunningInstances()).contains("closing"));
		Recorder r = new Recorder("r");
		man.register(EventManager.createEventHandlerProvider(r), "a.b");

		((IShutDownNotifier) event(man, "sessionShutDown", "event").sendSync().get("sync")).waitForShutDown();
		// Handlers receive a prepareShutDown event before the session is removed.
		assertEquals(Arrays.asList("prepareShutDown:Single"), r.seen);
		assertFalse(EventManager.isActive("closing"));
		assertEquals(running - 1, EventManager.countRunningInstances());
		// The session's worker threads carry the WT.closing. prefix, and none of them survives.
		assertTrue(Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("WT.closing.")));

		assertTrue(EventManager.isAlive());
		// managerShutDown stops the whole manager, after which the running count reads -1.
		event(EventManager.getInstance("closer"), "managerShutDown", "event").sendSync();
		assertFalse(EventManager.isAlive());
		assertEquals(-1, EventManager.countRunningInstances());
	}
}
