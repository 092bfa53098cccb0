// Stand-in for the belvonor.preprocessador library (not served by any registry): a small working replacement with only the members this project calls.
package belvonor.preprocessador;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

/**
 * C-like line preprocessor. Lines starting with a directive are interpreted:
 * <pre>
 * #define NAME [value]     #undef NAME
 * #ifdef NAME / #ifndef NAME / #else / #endif   (nestable)
 * #include "file"          (stream asked to the {@link Staff}; null skips it)
 * </pre>
 * The other lines of the selected blocks are copied to the output, each followed by a
 * newline, with the defined names that have a value replaced by it (whole words only).
 * Text is read and written as UTF-8.
 */
public class Preprocessador {

    /** Supplies the streams of included files. */
    public interface Staff {
        /** Returns the content of the file named in an #include, or null to skip it. */
        InputStream onIncludeRequest(String fname);
    }

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final int MAX_INCLUDE_DEPTH = 16;

    private final Staff staff;
    private final Map<String, String> defines = new HashMap<String, String>();
    private OutputStream output;

    public Preprocessador(Staff staff) {
        this.staff = staff;
    }

    /** Defines name without a value (only seen by #ifdef / #ifndef). */
    public void define(String name) {
        define(name, null);
    }

    /** Defines name; a non-null value replaces the name in the copied lines. */
    public void define(String name, String value) {
        defines.put(name, value);
    }

    /** Stream that receives the result of the next digerir() calls. */
    public void setOutput(OutputStream output) {
        this.output = output;
    }

    /** Preprocesses the whole input (closing it) into the output stream. */
    public void digerir(InputStream input) throws IOException {
        if (output == null)
            throw new IllegalStateException("setOutput() was not called");
        Writer writer = new OutputStreamWriter(output, UTF8);
        digerir(input, writer, "<input>", 0);
        writer.flush();
    }

    private void digerir(InputStream input, Writer writer, String fname, int depth) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(input, UTF8));
        // one entry per open #ifdef/#ifndef: whether its current branch is selected
        Deque<Boolean> branches = new ArrayDeque<Boolean>();
        // number of open blocks (from the outside in) whose selected branch we are in
        int active = 0;
        int lineNumber = 0;
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                lineNumber++;
                boolean copying = active == branches.size();
                String directive = directiveOf(line);
                String argument = directive == null ? null : line.trim().substring(directive.length() + 1).trim();
                if (directive == null) {
                    if (copying) {
                        writer.write(substitute(line));
                        writer.write('\n');
                    }
                } else if (directive.equals("ifdef") || directive.equals("ifndef")) {
                    boolean selected = defines.containsKey(firstWord(argument)) == directive.equals("ifdef");
                    branches.push(selected);
                    if (copying && selected)
                        active++;
                } else if (directive.equals("else") || directive.equals("endif")) {
                    if (branches.isEmpty())
                        throw new IOException(fname + ":" + lineNumber + ": #" + directive + " without #ifdef");
                    // the innermost block counts in active only when every open block is selected
                    if (copying)
                        active--;
                    boolean selected = branches.pop();
                    boolean outerCopying = active == branches.size();
                    if (directive.equals("else")) {
                        branches.push(!selected);
                        if (outerCopying && !selected)
                            active++;
                    }
                } else if (!copying) {
                    // #define, #undef and #include of unselected blocks are ignored
                } else if (directive.equals("define")) {
                    String name = firstWord(argument);
                    String value = argument.substring(name.length()).trim();
                    defines.put(name, value.length() > 0 ? value : null);
                } else if (directive.equals("undef")) {
                    defines.remove(firstWord(argument));
                } else if (directive.equals("include")) {
                    String included = argument.replaceAll("^[\"<]|[\">]$", "");
                    if (depth >= MAX_INCLUDE_DEPTH)
                        throw new IOException(fname + ":" + lineNumber + ": #include nested too deeply");
                    InputStream is = staff != null ? staff.onIncludeRequest(included) : null;
                    if (is != null)
                        digerir(is, writer, included, depth + 1);
                }
            }
        } finally {
            reader.close();
        }
        if (!branches.isEmpty())
            throw new IOException(fname + ": #ifdef without #endif");
    }

    /** Name of the directive the line holds ("#ifdef X" -> "ifdef"), or null for other lines. */
    private static String directiveOf(String line) {
        String trimmed = line.trim();
        if (!trimmed.startsWith("#"))
            return null;
        String word = firstWord(trimmed.substring(1));
        if (word.equals("define") || word.equals("undef") || word.equals("ifdef") || word.equals("ifndef")
                || word.equals("else") || word.equals("endif") || word.equals("include"))
            return word;
        return null;
    }

    private static String firstWord(String text) {
        int end = 0;
        while (end < text.length() && !Character.isWhitespace(text.charAt(end)))
            end++;
        return text.substring(0, end);
    }

    /** Replaces the whole words that are names defined with a value. */
    private String substitute(String line) {
        StringBuilder result = new StringBuilder(line.length());
        int i = 0;
        while (i < line.length()) {
            if (!isWordChar(line.charAt(i))) {
                result.append(line.charAt(i++));
                continue;
            }
            int start = i;
            while (i < line.length() && isWordChar(line.charAt(i)))
                i++;
            String word = line.substring(start, i);
            String value = defines.get(word);
            result.append(value != null ? value : word);
        }
        return result.toString();
    }

    private static boolean isWordChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_';
    }
}
