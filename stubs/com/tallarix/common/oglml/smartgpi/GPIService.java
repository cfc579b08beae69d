/* Stand-in for DashBoard's GPI service: delivers each event to the host's listeners. */
package com.tallarix.common.oglml.smartgpi;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class GPIService {

	private static final GPIService GLOBAL = new GPIService();

	private final List<Consumer<GPIEvent>> listeners = new CopyOnWriteArrayList<Consumer<GPIEvent>>();

	public static GPIService getGlobalService() {
		return GLOBAL;
	}

	public void addListener(Consumer<GPIEvent> listener) {
		listeners.add(listener);
	}

	public void gpiNotify(GPIEvent event) {
		for (Consumer<GPIEvent> listener : listeners) {
			listener.accept(event);
		}
	}
}
