/*
 * Keeps an ordered list of listeners and passes each event to them in that order; an exception
 * from one listener stops delivery to the rest.
 */
package sb.core.foundation;

import java.util.ArrayList;
import java.util.List;

public class AppEventManager {
	private List<AppEventListener> listeners;

	public AppEventManager() {
		listeners = new ArrayList<AppEventListener>();
	}

	public void dispatchEvent(AppEvent event) throws Exception {
		for (AppEventListener listener : listeners) {
			listener.handleEvent(event);
		}
	}

	public void registerListener(AppEventListener listener) {
		this.listeners.add(listener);
	}

	/**
	 * Inserts rather than replaces; later listeners shift one place.
	 */
	public void setListener(int index, AppEventListener listener) {
		this.listeners.add(index, listener);
	}
}
