package inc.yukawa.chain.security.domain;

/**
 * A username and password pair, as sent to the password grant of the token endpoint.
 */
public class Credentials {

    private final String username;
    private final String password;

    public Credentials(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
