/* Stand-in for DashBoard's provider of a tree node's icon. */
package com.tallarix.rice.dashboardsuite.util;

import org.eclipse.jface.resource.ImageDescriptor;

public interface IImageDescriptorProvider {
	public ImageDescriptor getImageDescriptor(int size);
}
