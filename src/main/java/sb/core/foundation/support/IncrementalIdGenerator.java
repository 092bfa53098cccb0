/*
 * Hands out consecutive integer ids per instance; the counter starts at 0, so the first generate
 * returns 1.
 */
package sb.core.foundation.support;

public class IncrementalIdGenerator extends IntegerIdGenerator {
	private Integer currentId = 0;

	@Override
	public Integer getCurrentId() {
		return currentId;
	}
	
	@Override
	public Integer generate() {
		return ++currentId;
	}
}
