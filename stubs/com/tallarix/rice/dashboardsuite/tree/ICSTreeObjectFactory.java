/* Stand-in for DashBoard's factory of tree nodes from connection settings. */
package com.tallarix.rice.dashboardsuite.tree;

import com.tallarix.common.connection.ConnectionSettings;

public interface ICSTreeObjectFactory {
	public TreeObject getTreeObject(ConnectionSettings cs);
}
