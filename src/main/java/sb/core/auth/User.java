/*
 * Holds a logged-in user's name and the session passed in, plus the moment the object was created,
 * which serves as the login time; there are no setters.
 */
package sb.core.auth;

import java.util.Date;

public class User {

    private String name ;

    private Date loginDate ;

    private Session session ;

    public User(String name, Session session) {
        this.name = name ;
        loginDate = new Date();
        this.session = session ;
    }

    public String getName() {
        return name;
    }

    public Date getLoginDate() {
        return loginDate;
    }

    public Session getSession() {
        return session;
    }

}
