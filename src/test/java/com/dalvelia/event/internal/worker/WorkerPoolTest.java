/*
 * Tests the worker pool directly and through the manager. Pending job groups are handed out by
 * priority. Synchronous sends nested inside handlers at Alert priority complete down to depth
 * three. The pool grows when every worker is blocked.
 */
package com.dalvelia.event.internal.worker;

import static com.dalvelia.event.Recorder.event;
import static org.junit.jupiter.api.Assertions.*;

import com.dalvelia.event.EventManager;
import com.dalvelia.event.EventPriority;
import com.dalvelia.event.IEvent;
import com.dalvelia.event.IEventHandlerProvider;
import com.dalvelia.event.IResultInfo;
import com.dalvelia.event.IUndoInfo;
import com.dalvelia.event.Recorder;
import com.dalvelia.event.internal.Event;
import com.dalvelia.event.internal.job.JobGroup;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class WorkerPoolTest {

	@Test
	void workersTakeTheHighestPriorityFirst() {
		// All four job groups are queued in mixed order before any worker takes one.
		PendingJobs pending = new PendingJobs(new WorkerExtender(Thread.currentThread().getThreadGroup(), "priority"));
		IEventHandlerProvider<Recorder> provider = EventManager.createEventHandlerProvider(new Recorder());
		for (EventPriority priority : new EventPriority[] { EventPriority.Low, EventPriority.Alert, EventPriority.Idle, EventPriority.Normal }) {
			Event event = new Event(0, null);
			event.setPriority(priority);
			pending.putJobGroup(new JobGroup(event, provider));
		}
		for (EventPriority priority : new EventPriority[] { EventPriority.Alert, EventPriority.Normal, EventPriority.Low, EventPriority.Idle })
			assertEquals(priority.getIntValue(), pending.waitJob().e.priority);
	}

	@Test
	void nestedSendsStayWithinTheHighestPriority() {
		EventManager man = EventManager.getInstance("nested");
		man.register(EventManager.createEventHandlerProvider(new Recorder() {
			@Override
			public void handleEvent(IEvent event, IUndoInfo undoable, IResultInfo result) {
				int depth = (Integer) event.getPayload();
				IEvent nested = event(EventManager.getInstance(), "ping", "n");
				nested.setPayload(depth + 1);
				// Each level sends one more event from inside the handler until depth 3 and passes
				// the deepest depth back up. The outer sendSync returns 3 only if every nested
				// send completes.
				result.put("depth", depth < 3 ? nested.sendSync().get("depth") : depth);
			}
		}), "n");
		IEvent top = event(man, "ping", "n");
		top.setPriority(EventPriority.Alert);
		top.setPayload(0);
		assertEquals(3, top.sendSync().get("depth"));
	}

	@Test
	void thePoolGrowsWhileEveryWorkerWaits() throws Exception {
		EventManager man = EventManager.getInstance("growing");
		// The latch opens only when six handlers are inside handleEvent at once, so the pool must
		// grow to six concurrent workers.
		CountDownLatch together = new CountDownLatch(6);
		man.register(EventManager.createEventHandlerProvider(new Recorder() {
			@Override
			public void handleEvent(IEvent event, IUndoInfo undoable, IResultInfo result) {
				together.countDown();
				try {
					together.await(30, TimeUnit.SECONDS);
				} catch (InterruptedException ie) {
				}
			}
		}), "wait");
		for (int i = 0; i < 6; i++)
			event(man, "ping", "wait").sendAsync();
		assertTrue(together.await(10, TimeUnit.SECONDS));
	}
}
