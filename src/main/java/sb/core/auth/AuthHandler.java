/*
 * Contract for tracking a logged-in user: log in with credentials and metadata, read the current
 * user, and log out.
 */
package sb.core.auth;

import java.util.Map;

public interface AuthHandler {

    public User getLoggedUser() ;

    public void login(String username, String password, Map<String, Object> metaData) throws Exception ;

    public void logout() throws Exception;

}
