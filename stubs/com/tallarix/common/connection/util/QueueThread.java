/* Stand-in for DashBoard's queue thread: the plug-in only creates and hands one over, and nothing on it is called. */
package com.tallarix.common.connection.util;

public class QueueThread implements IQueueThread {

	public QueueThread(String name, int threadCount, boolean daemon, int idleTimeoutMillis) {
	}
}
