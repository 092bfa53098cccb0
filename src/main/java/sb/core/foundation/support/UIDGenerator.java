/*
 * Builds string ids of the form tag$UID::{...}. The braces hold the escaped tokens, or else a
 * fixed custom id, or else a timestamp plus a per-instance counter. Settings made through the
 * setters persist between calls. generate stores its result, so getCurrentId returns the last id
 * built, or null before the first call.
 */
package sb.core.foundation.support;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class UIDGenerator extends StringIdGenerator {
	private IncrementalIdGenerator incrementalIdGenerator = new IncrementalIdGenerator();
	private String currentId;
	private String tag;
	private String customId;
	private List<String> tokens = new ArrayList<String>();
	
	public void setTag(String tag) {
		this.tag = tag;
	}
	
	public void setTokens(String... tokens) {
		// Copies into an ArrayList because the list from Arrays.asList is fixed-size and
		// clearTokens would throw UnsupportedOperationException on it.
		this.tokens = new ArrayList<String>(Arrays.asList(tokens));
	}
	
	public void setTokens(List<String> tokens) {
		// checkedList wraps the caller's list instead of copying it, so the caller's later changes
		// show through and clearTokens empties the caller's list.
		this.tokens = Collections.checkedList(tokens, String.class);
	}
	
	public void clearTokens() {
		tokens.clear();
	}
	
	public void setCustomId(String customId) {
		this.customId = customId;
	}
	
	@Override
	public String getCurrentId() {
		return currentId;
	}

	@Override
	public String generate() {
		StringBuilder idBuilder = new StringBuilder();
		idBuilder.append(tag);
		idBuilder.append("$UID::{");
		// Tokens win over the custom id and the counter. For example, tag A with tokens x and y
		// gives A$UID::{{x}:{y}}.
		if (tokens.size() > 0) {
			appendFormattedTokens(idBuilder);
		}
		else {
			idBuilder.append(customId != null ? customId : generateId());
		}
		idBuilder.append("}");
		this.currentId = idBuilder.toString();
		return currentId;
	}

	private void appendFormattedTokens(StringBuilder idBuilder) {
		if (tokens.size() > 0) {
			idBuilder.append("{");
			idBuilder.append(formatToken(tokens.get(0)));
			idBuilder.append("}");
			for (String token : tokens.subList(1, tokens.size())) {
				idBuilder.append(":");
				idBuilder.append("{").append(formatToken(token)).append("}");
			}
		}
	}
	
	private String formatToken(String token) {
		// Backslash-escapes braces so a token cannot close its own group early; a{b becomes a\{b.
		return token.replace("{", "\\{").replace("}", "\\}");
	}
	
	private String generateId() {
		Date now = new Date();
		SimpleDateFormat tsFormat = new SimpleDateFormat("yyyyMMddhhmmssSSS", Locale.GERMANY);
		// The counter suffix keeps ids from one instance distinct even when two calls fall in the
		// same millisecond.
		return tsFormat.format(now) + ":" + incrementalIdGenerator.generate();
	}
}
