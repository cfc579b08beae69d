/* Stand-in for DashBoard's tree node. */
package com.tallarix.rice.dashboardsuite.tree;

import org.eclipse.core.runtime.IAdaptable;

public abstract class TreeObject implements IAdaptable {

	private TreeParent parent;

	public TreeParent getParent() {
		return parent;
	}

	public void setParent(TreeParent parent) {
		this.parent = parent;
	}

	public abstract String getDisplayName();

	public String getCategory() {
		return "";
	}

	public String getStatusText() {
		return "";
	}

	/** Drops the closed node from its parent. */
	protected void fireClosed(TreeObject closed) {
		TreeParent from = closed.getParent();
		if (from != null) {
			from.removeChild(closed);
		}
	}

	public <T> T getAdapter(Class<T> adapter) {
		return adapter.isInstance(this) ? adapter.cast(this) : null;
	}
}
