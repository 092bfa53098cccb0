package sb.core.foundation;

import org.mentacontainer.Factory;

/**
 * Container Singleton handler that returns always the same object instance.
 *
 */
public class ContainerSingletonHandler implements Factory {
	private Object singleton;
	
	public ContainerSingletonHandler(Object singleton) {
		this.singleton = singleton;
	}
	
	@Override
	public <T> T getInstance() {
		// Every call returns the same instance. The cast is unchecked, so a wrong T fails at the
		// caller.
		return (T)singleton;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public Class<? extends Object> getType() {
		// The type comes from the runtime class, so a null singleton throws NullPointerException
		// here.
		return singleton.getClass();
	}
}
