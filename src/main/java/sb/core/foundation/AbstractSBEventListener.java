package sb.core.foundation;

/**
 * Abstract class used to automatically register and unregister
 * the SBEventListeners on SBApplication.
 * 
 */
public abstract class AbstractSBEventListener implements SBEventListener {
	
	/**
	 * Public constructor that performs a static register in SBApplication.
	 */
	public AbstractSBEventListener() {
		// Registration happens here, so a subclass instance is listed before its own constructor
		// body has run.
		SBApplication.registerEventListener(this);
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		SBApplication.unregisterEventListener(this);
	}
}
