/*
 * Shows the event library end to end outside OSGi. It first installs a default extension registry,
 * then creates the "example" manager, registers a GreetingHandler at "example.greeting", and sends
 * "hello" events in three ways: synchronously, asynchronously, and to the "example.hook" path,
 * which only the registry contribution supplies. Last, it sends "sessionShutDown" and waits on the
 * returned notifier. installRegistry runs first so that the contribution is already in the default
 * registry when the manager is created.
 */
package com.dalvelia.event.example;

import com.dalvelia.event.EventManager;
import com.dalvelia.event.IDiscardControl;
import com.dalvelia.event.IEvent;
import com.dalvelia.event.IEventHandler;
import com.dalvelia.event.IResultInfo;
import com.dalvelia.event.IShutDownNotifier;
import com.dalvelia.event.IUndoInfo;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.spi.RegistryStrategy;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;

/**
 * Uses the library as a caller would. First it does the host's part, outside OSGi: an Eclipse
 * extension registry holding the library's plugin.xml and a contribution of its own, which hooks
 * {@link HookHandler} in at path "example.hook".
 */
public class EventExample {

	/**
	 * The class attribute uses the binary name with "$" because createExecutableExtension loads
	 * the nested HookHandler class by that name; the single paths child ties it to "example.hook".
	 */
	static final String Contribution = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><plugin>"
		+ "<extension point=\"com.dalvelia.event.EventHandlerHook\">"
		+ "<hook class=\"com.dalvelia.event.example.EventExample$HookHandler\" lazy=\"true\">"
		+ "<paths path=\"example.hook\"/></hook></extension></plugin>";

	/**
	 * Creates an extension registry with the library's extension point and the given contribution
	 * and makes it the default registry.
	 */
	public static void installRegistry(String contributor, String contribution) throws Exception {
		// The same token is passed to createRegistry as its master token and to each
		// addContribution call, which checks it.
		Object token = new Object();
		// The strategy has no storage locations, so the registry is kept in memory only.
		IExtensionRegistry registry = RegistryFactory.createRegistry(new RegistryStrategy(null, null), token, null);
		// The library's own plugin.xml, read from the classpath root, declares the extension point
		// that the second contribution extends; try-with-resources closes the stream.
		try (InputStream in = EventManager.class.getResourceAsStream("/plugin.xml")) {
			registry.addContribution(in, ContributorFactorySimple.createContributor("com.dalvelia.event"), false, "com.dalvelia.event", null, token);
		}
		registry.addContribution(new ByteArrayInputStream(contribution.getBytes(StandardCharsets.UTF_8)),
				ContributorFactorySimple.createContributor(contributor), false, contributor, null, token);
		// From here on, RegistryFactory.getRegistry() returns this registry, which is where
		// OSGIFactory.handleExtensions looks up configuration elements.
		RegistryFactory.setDefaultRegistryProvider(() -> registry);
	}

	/** Prints each event it gets and answers with a greeting. */
	public static class HookHandler implements IEventHandler {
		@Override
		public void handleEvent(IEvent event, IUndoInfo undoable, IResultInfo result) {
			String name = EventManager.getEventName(event.getEventId());
			System.out.println(getClass().getSimpleName() + " in session " + EventManager.getCurrentSessionId() + " got " + name + " (" + event.getPayload() + ")");
			// An entry is written only when a result map is given. The key is the runtime class's
			// simple name, so payload "sync" handled by GreetingHandler yields
			// GreetingHandler=hello sync.
			if (result != null)
				result.put(getClass().getSimpleName(), "hello " + event.getPayload());
		}

		@Override
		public void handleUndoEvent(IEvent event, IUndoInfo undoable, IResultInfo result) {
		}

		@Override
		public IDiscardControl provideAccessControl() {
			return null;
		}
	}

	/**
	 * A subclass only so that getSimpleName differs: its output and result key read
	 * "GreetingHandler", while the hooked instance reads "HookHandler".
	 */
	public static class GreetingHandler extends HookHandler {
	}

	public static void main(String[] args) throws Exception {
		installRegistry("com.dalvelia.event.example", Contribution);

		EventManager manager = EventManager.getInstance("example");
		manager.register(EventManager.createEventHandlerProvider(new GreetingHandler()), "example.greeting");

		IEvent hello = manager.createEvent(EventManager.getEventId("hello"));
		hello.setPayload("sync");
		hello.setDestination(null, "example.greeting");
		System.out.println("sendSync result: " + hello.sendSync().entrySet());

		CountDownLatch done = new CountDownLatch(1);
		IEvent async = manager.createEvent(EventManager.getEventId("hello"));
		async.setPayload("async");
		async.setDestination(null, "example.greeting");
		// The callback receives the same kind of result map that sendSync returns.
		async.sendAsync((event, result) -> {
			System.out.println("sendAsync completed: " + result.entrySet());
			done.countDown();
		});
		// Blocks until the callback counts the latch down, so the next send starts only after the
		// async one has completed; if the callback never runs, main waits forever.
		done.await();

		IEvent hooked = manager.createEvent(EventManager.getEventId("hello"));
		hooked.setPayload("hook");
		// No register call uses this path, so it can only be reached through the registry
		// contribution.
		hooked.setDestination(null, "example.hook");
		System.out.println("hook result: " + hooked.sendSync().entrySet());

		IEvent shutDown = manager.createEvent(EventManager.getEventId("sessionShutDown"));
		// The "sync" entry of the result is cast to IShutDownNotifier, and waitForShutDown blocks
		// until the session has shut down.
		shutDown.setDestination(null, "event");
		((IShutDownNotifier) shutDown.sendSync().get("sync")).waitForShutDown();
		System.out.println("session active after shutdown: " + EventManager.isActive("example"));
	}
}
