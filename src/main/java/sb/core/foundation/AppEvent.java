package sb.core.foundation;

/**
 * SBEventListeners can access the Event source and
 * take actions based on where they come from. 
 * 
 */
public interface AppEvent {
	/**
	 * The source may be any object. Listeners decide how to react based on it.
	 */
	public Object getSource();
}
