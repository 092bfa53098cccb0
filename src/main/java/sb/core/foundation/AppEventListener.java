/*
 * Receives events that AppEventManager dispatches; thrown exceptions reach the dispatcher.
 */
package sb.core.foundation;

public interface AppEventListener {
	public void handleEvent(AppEvent event) throws Exception;
}
