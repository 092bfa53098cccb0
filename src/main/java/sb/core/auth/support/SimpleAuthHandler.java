/*
 * Keeps at most one logged-in user in a field. login builds a User with a fresh LocalSession, and
 * logout clears the field so that a later login can succeed.
 */
package sb.core.auth.support;

import java.util.Map;

import sb.core.auth.AuthHandler;
import sb.core.auth.User;

public class SimpleAuthHandler implements AuthHandler {

    private User loggedUser ;

    @Override
    public User getLoggedUser() {
        return loggedUser;
    }

    @Override
    public void login(String username, String password, Map<String, Object> params) {

        if(loggedUser != null) {
            throw new IllegalStateException("Um usuário já se encontra logado") ;
        }

        // params must be non-null. A "name" entry overrides username through String.valueOf, so a
        // null value stored under that key becomes the text "null".
        loggedUser = new User(params.containsKey("name") ? String.valueOf(params.get("name")) : username, new LocalSession()) ;
    }

    @Override
    public void logout() {
        loggedUser = null ;
    }
}
