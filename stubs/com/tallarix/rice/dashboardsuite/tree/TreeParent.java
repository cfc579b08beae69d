/* Stand-in for DashBoard's tree node with children. */
package com.tallarix.rice.dashboardsuite.tree;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class TreeParent extends TreeObject {

	private final List<TreeObject> children = new CopyOnWriteArrayList<TreeObject>();

	/** A child already held is not added twice. */
	public void addChild(TreeObject child) {
		if (!children.contains(child)) {
			children.add(child);
			child.setParent(this);
		}
	}

	public void removeChild(TreeObject child) {
		if (children.remove(child)) {
			child.setParent(null);
		}
	}

	public TreeObject[] getChildren() {
		return children.toArray(new TreeObject[0]);
	}
}
