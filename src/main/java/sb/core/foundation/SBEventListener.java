package sb.core.foundation;

import android.os.Bundle;

/**
 * Interface implemented by listeners registered in SBApplication to handle the dispatched events.
 * 
 */
public interface SBEventListener {
	/**
	 * Called only while isAlive returns true. A listener found not alive is removed during
	 * dispatch.
	 */
	public void onEvent(AppEvent event, Bundle extra, Object...args);

	public boolean isAlive();
}
