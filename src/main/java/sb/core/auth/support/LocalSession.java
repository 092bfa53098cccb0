/*
 * In-memory Session backed by a HashMap: put replaces any earlier value stored under the same key,
 * and get returns null for a key that was never stored.
 */
package sb.core.auth.support;

import java.util.HashMap;
import java.util.Map;

import sb.core.auth.Session;

public class LocalSession implements Session {

    public Map<String, Object> sessionMap = new HashMap<>() ;

    @Override
    public void put(String key, Object value) {
        sessionMap.put(key, value) ;
    }

    @Override
    public Object get(String key) {
        return sessionMap.get(key);
    }
}
