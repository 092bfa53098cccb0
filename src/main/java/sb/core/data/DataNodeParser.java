/*
 * Contract for turning an input stream into a DataNode tree, throwing on failure.
 */
package sb.core.data;

import java.io.InputStream;

public interface DataNodeParser {

	DataNode toDNode(InputStream inputStream) throws Exception;

}
