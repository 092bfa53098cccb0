/*
 * Fixes the id type to String for generators whose ids are text.
 */
package sb.core.foundation.support;

import sb.core.foundation.IdGenerator;

public abstract class StringIdGenerator implements IdGenerator<String> {}
