package com.dalvelia.osgi;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Access to one configuration element of an extension.
 */
public class OSGIAccess {
	protected IConfigurationElement element;

	public OSGIAccess(IConfigurationElement element) {
		this.element = element;
	}

	public String getAttribute(String name) {
		return element.getAttribute(name);
	}

	/** Creates an instance of the class named by the attribute. */
	public Object createExecutable(String attribute) {
		try {
			return element.createExecutableExtension(attribute);
		} catch (CoreException ce) {
			throw new IllegalStateException(ce.getMessage(), ce);
		}
	}

	public OSGIAccess[] getChildren(String name) {
		IConfigurationElement[] children = element.getChildren(name);
		OSGIAccess[] access = new OSGIAccess[children.length];
		for (int i = 0; i < children.length; i++)
			access[i] = new OSGIAccess(children[i]);
		return access;
	}
}
