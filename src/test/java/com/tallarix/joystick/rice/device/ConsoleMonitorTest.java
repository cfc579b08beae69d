/*
 * Checks that a DeviceGCM, made while a BasicGameControllerManager is the default, prints an
 * UPDATE line for each change it polls from the virtual pad, and prints nothing when a poll finds
 * nothing new. System.out is swapped for a buffer during the test and restored in a finally block.
 */
package com.tallarix.joystick.rice.device;

import static com.tallarix.joystick.rice.TestSupport.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tallarix.joystick.rice.TestSupport;
import com.tallarix.joystick.rice.model.BasicGameControllerManager;
import com.tallarix.joystick.rice.model.GameControllerManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Set;

import org.junit.jupiter.api.Test;

/** With the basic manager as the default, polled changes print. */
class ConsoleMonitorTest {

	@Test
	void polledChangesPrintAndAnUnchangedPollPrintsNothing() throws Exception {
		TestSupport.reset();
		TestSupport.plugAll();
		GameControllerManager.setDefault(new BasicGameControllerManager());
		PrintStream console = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			// Taken before the DeviceGCM exists, so any thread missing from this set was started
			// by its constructor.
			Set<Thread> before = Thread.getAllStackTraces().keySet();
			DeviceGCM gcm = new DeviceGCM();
			// The poll thread must not keep the application running once it ends.
			assertTrue(Thread.getAllStackTraces().keySet().stream().filter(t -> !before.contains(t)).allMatch(Thread::isDaemon));
			await(() -> out.toString().contains("UPDATE: 1 false"));
			TestSupport.pad("x = 0.5", "1 = 1");
			await(() -> out.toString().contains("UPDATE: x 0.5") && out.toString().contains("UPDATE: 1 true"));
			// Emptied so that the direct poll below, with the pad file unchanged since the last
			// printed update, must leave the buffer empty.
			out.reset();
			gcm.updateControllers();
			assertEquals("", out.toString());
		} finally {
			System.setOut(console);
		}
	}
}
