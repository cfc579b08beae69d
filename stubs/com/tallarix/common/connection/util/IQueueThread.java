/* Stand-in for DashBoard's queue thread type: the plug-in only hands one over, and nothing on it is called. */
package com.tallarix.common.connection.util;

public interface IQueueThread {
}
