package inc.yukawa.chain.security.service;

import inc.yukawa.chain.security.domain.Credentials;

/**
 * Sign-in contract; T is the result type, e.g. a Mono of the token map.
 */
public interface AuthAspect<T> {

    T login(Credentials credentials);

    /**
     * Issues new tokens for a refresh token from an earlier login or refresh.
     */
    T refresh(String refreshToken);
}
