/*
 * Key-value store of arbitrary objects attached to a logged-in user.
 */
package sb.core.auth;

public interface Session {

    Object get(String key) ;

    void put(String key, Object value);
}
