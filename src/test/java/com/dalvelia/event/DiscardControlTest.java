/*
 * Tests discard control on a recorder handler. A busy event holds the worker on a latch while
 * later events queue up behind it. Progress events of one name are then dropped when a later event
 * of that name follows, but events at excluded paths are always delivered.
 */
package com.dalvelia.event;

import static com.dalvelia.event.Recorder.event;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class DiscardControlTest {

	static void send(EventManager man, String name, String path, EventDiscardInfo info, CountDownLatch done) {
		IEvent event = event(man, name, path);
		event.setDiscardInfo(info);
		event.sendAsync((e, result) -> done.countDown());
	}

	@Test
	void supersededProgressEventsOfOneIdAreDroppedAndTheEndRuns() throws Exception {
		EventManager man = EventManager.getInstance("discard");
		Recorder r = new Recorder("r");
		r.control = EventManager.createDiscardControl();
		man.register(EventManager.createEventHandlerProvider(r), "ui");
		// The latch waits for five callbacks although only three events get handled, so the
		// callback also fires for the two discarded moves.
		CountDownLatch gate = new CountDownLatch(1), done = new CountDownLatch(5);
		IEvent busy = event(man, "busy", "ui");
		// The latch payload makes the recorder block until the gate opens, so the four sends that
		// follow wait in the queue together.
		busy.setPayload(gate);
		busy.sendAsync((e, result) -> done.countDown());
		send(man, "move", "ui", EventDiscardInfo.Progress, done);
		send(man, "move", "ui", EventDiscardInfo.Progress, done);
		send(man, "zoom", "ui", EventDiscardInfo.Progress, done);
		send(man, "move", "ui", EventDiscardInfo.End, done);
		gate.countDown();

		assertTrue(done.await(10, TimeUnit.SECONDS));
		// The End move replaces both queued Progress moves. Zoom has no later event of its name,
		// so it runs.
		assertEquals(Arrays.asList("busy:Single", "zoom:Progress", "move:End"), r.seen);
	}

	@Test
	void excludedPathsAreNeverDiscarded() throws Exception {
		EventManager man = EventManager.getInstance("exclude");
		Recorder r = new Recorder("r");
		r.control = EventManager.createDiscardControl(new String[] { "ui.edit" });
		man.register(EventManager.createEventHandlerProvider(r), "ui");
		CountDownLatch gate = new CountDownLatch(1), done = new CountDownLatch(2);
		IEvent busy = event(man, "busy", "ui.view");
		busy.setPayload(gate);
		busy.sendAsync();
		send(man, "move", "ui.edit", EventDiscardInfo.Progress, done);
		send(man, "move", "ui.edit", EventDiscardInfo.Progress, done);

		// not even queued behind the busy event
		assertTrue(done.await(10, TimeUnit.SECONDS));
		assertEquals(Arrays.asList("move:Progress", "move:Progress"), r.seen);
		// The gate opens only after the assertions, and this releases the worker still held by the
		// busy event.
		gate.countDown();
	}
}
