package sb.core.util;

import java.util.Arrays;
import java.util.List;

/**
 * Delega uma execução a quem a recebe (ex.: o fragment atual decide quando navegar).
 */
public class ExecutionDelegate {

	private final AbstractExecutionHandler handler;

	public ExecutionDelegate(AbstractExecutionHandler handler) {
		this.handler = handler;
	}

	public void execute(Object caller, Object... params) {
		handler.onExecution(caller, Arrays.asList(params));
	}

	public static abstract class AbstractExecutionHandler {
		public abstract void onExecution(Object caller, List<Object> params);
	}
}
