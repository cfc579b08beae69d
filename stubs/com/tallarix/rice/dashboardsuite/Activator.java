/* Stand-in for DashBoard's application plug-in: holds the product tree whose root shows the connections. */
package com.tallarix.rice.dashboardsuite;

import com.tallarix.rice.dashboardsuite.tree.TreeParent;

public class Activator {

	private static final Activator DEFAULT = new Activator();

	private final ProductTreeManager productTreeManager = new ProductTreeManager();

	public static Activator getDefault() {
		return DEFAULT;
	}

	public ProductTreeManager getProductTreeManager() {
		return productTreeManager;
	}

	public static class ProductTreeManager {

		private final TreeParent root = new TreeParent() {
			public String getDisplayName() {
				return "Product Tree";
			}
		};

		public TreeParent getProductTreeRoot() {
			return root;
		}
	}
}
