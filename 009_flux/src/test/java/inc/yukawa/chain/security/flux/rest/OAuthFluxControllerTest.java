/*
 * Exercises OAuthFluxController's /oauth/token form endpoint through a WebTestClient bound
 * straight to the controller, with no server, and an inline AuthAspect in its place. That aspect
 * grants a token named after the user only for password "pw", and answers refresh token r with
 * "new-r", so each test can check the exact JSON body. The controller is expected to turn an empty
 * Mono into 401 with no body, and an unknown grant_type into 400.
 */
package inc.yukawa.chain.security.flux.rest;

import inc.yukawa.chain.security.domain.Credentials;
import inc.yukawa.chain.security.service.AuthAspect;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.test.web.reactive.server.WebTestClient;
import org.springframework.web.reactive.function.BodyInserters;

import reactor.core.publisher.Mono;

class OAuthFluxControllerTest {

    private final WebTestClient client = WebTestClient.bindToController(new OAuthFluxController(
            new AuthAspect<Mono<Map<String, Object>>>() {
                public Mono<Map<String, Object>> login(Credentials c) {
                    // A wrong password gives an empty Mono, not an error, and the second request
                    // of the password test relies on the controller mapping that to 401.
                    return "pw".equals(c.getPassword()) ? Mono.just(Map.of("access_token", c.getUsername())) : Mono.empty();
                }

                public Mono<Map<String, Object>> refresh(String refreshToken) {
                    return Mono.just(Map.of("access_token", "new-" + refreshToken));
                }
            })).build();

    private WebTestClient.ResponseSpec post(BodyInserters.FormInserter<String> form) {
        return client.post().uri("/oauth/token").body(form).exchange();
    }

    @Test
    void passwordGrantGivesTokensOrUnauthorized() {
        post(BodyInserters.fromFormData("grant_type", "password").with("username", "ann").with("password", "pw"))
                .expectStatus().isOk().expectBody().json("{\"access_token\":\"ann\"}");
        post(BodyInserters.fromFormData("grant_type", "password").with("username", "ann").with("password", "bad"))
                .expectStatus().isUnauthorized().expectBody().isEmpty();
    }

    @Test
    void refreshGrantGivesNewTokens() {
        post(BodyInserters.fromFormData("grant_type", "refresh_token").with("refresh_token", "r1"))
                .expectStatus().isOk().expectBody().json("{\"access_token\":\"new-r1\"}");
    }

    @Test
    void unknownGrantIsBadRequest() {
        // client_credentials stands for any grant type other than password and refresh_token.
        post(BodyInserters.fromFormData("grant_type", "client_credentials"))
                .expectStatus().isBadRequest().expectBody().json("{\"error\":\"unsupported_grant_type\"}");
    }
}
