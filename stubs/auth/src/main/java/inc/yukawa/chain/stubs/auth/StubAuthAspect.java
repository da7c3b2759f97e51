// Stand-in for the sign-in service behind AuthAspect: checks users and passwords from settings
// and issues random tokens, kept in memory only.
package inc.yukawa.chain.stubs.auth;

import inc.yukawa.chain.security.domain.Credentials;
import inc.yukawa.chain.security.service.AuthAspect;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

import reactor.core.publisher.Mono;

/**
 * Users come from chain.stub.auth.users.&lt;name&gt;=&lt;password&gt;. A good login or a known refresh
 * token gives a new token map in the OAuth form; anything else gives an empty Mono.
 */
@Component
@ConfigurationProperties("chain.stub.auth")
public class StubAuthAspect implements AuthAspect<Mono<Map<String, Object>>> {

    private final Map<String, String> users = new HashMap<>();

    /**
     * Username by refresh token; each refresh token works once.
     */
    private final Map<String, String> refreshTokens = Collections.synchronizedMap(new HashMap<>());

    public Map<String, String> getUsers() {
        return users;
    }

    @Override
    public Mono<Map<String, Object>> login(Credentials credentials) {
        return Mono.fromSupplier(() -> {
            String password = users.get(credentials.getUsername());
            return password != null && password.equals(credentials.getPassword()) ? issue(credentials.getUsername()) : null;
        });
    }

    @Override
    public Mono<Map<String, Object>> refresh(String refreshToken) {
        return Mono.fromSupplier(() -> {
            String username = refreshTokens.remove(refreshToken);
            return username != null ? issue(username) : null;
        });
    }

    private Map<String, Object> issue(String username) {
        String refreshToken = UUID.randomUUID().toString();
        refreshTokens.put(refreshToken, username);
        return Map.of("access_token", UUID.randomUUID().toString(), "refresh_token", refreshToken,
                "token_type", "bearer", "expires_in", 3600);
    }
}
