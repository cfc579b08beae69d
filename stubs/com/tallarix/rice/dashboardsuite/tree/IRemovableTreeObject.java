/* Stand-in for DashBoard's tree node that the tree's Remove can close. */
package com.tallarix.rice.dashboardsuite.tree;

public interface IRemovableTreeObject {
	public boolean isRemoveEnabled();
	public void close();
}
