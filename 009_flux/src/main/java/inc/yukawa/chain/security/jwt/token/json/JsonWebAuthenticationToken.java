package inc.yukawa.chain.security.jwt.token.json;

import org.springframework.security.authentication.AbstractAuthenticationToken;

/**
 * Authentication that holds a raw JWT; getCredentials returns the token string as received.
 */
public class JsonWebAuthenticationToken extends AbstractAuthenticationToken {

    private final String token;

    public JsonWebAuthenticationToken(String token) {
        super(null);
        this.token = token;
    }

    @Override
    public Object getCredentials() {
        return token;
    }

    @Override
    public Object getPrincipal() {
        return null;
    }
}
