/* Stand-in for DashBoard's closeable type. */
package com.tallarix.common.util;

public interface IMustBeClosed {
	public void close();
}
