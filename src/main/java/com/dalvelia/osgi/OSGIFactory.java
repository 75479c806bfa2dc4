package com.dalvelia.osgi;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;

public class OSGIFactory {

	/**
	 * Hands every configuration element declared for the extension point to the handler.
	 * Without a default extension registry there is nothing to hand on.
	 */
	public static <K, V> void handleExtensions(String extensionPointId, IOSGIHandler<K, V> handler) {
		IExtensionRegistry registry = RegistryFactory.getRegistry();
		if (registry == null)
			return;
		IConfigurationElement[] elements = registry.getConfigurationElementsFor(extensionPointId);
		for (int i = 0; i < elements.length; i++)
			handler.createRuntime(new OSGIAccess(elements[i]));
	}
}
