/*
 * Checks that the exchange filter of ReactivePropagateJwtRequestProcessor copies a JWT from the
 * reactive security context into the Authorization header. A WebClient whose exchange function
 * captures the request instead of sending it lets each test inspect the headers without a server.
 */
package inc.yukawa.chain.security.flux.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import inc.yukawa.chain.security.jwt.token.json.JsonWebAuthenticationToken;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.security.core.context.ReactiveSecurityContextHolder;
import org.springframework.web.reactive.function.client.ClientRequest;
import org.springframework.web.reactive.function.client.ClientResponse;
import org.springframework.web.reactive.function.client.WebClient;

import reactor.core.publisher.Mono;
import reactor.util.context.Context;

class ReactivePropagateJwtRequestProcessorTest {

    /**
     * Runs one GET under the given Reactor context and returns the request as the filter passed it
     * on.
     */
    private ClientRequest send(Context context) {
        AtomicReference<ClientRequest> sent = new AtomicReference<>();
        // The exchange function records the request and answers 200 with no body, so nothing goes
        // over the network; contextWrite feeds the context upstream into the filter, and block
        // waits for the chain to finish.
        WebClient.builder()
                .filter(ReactivePropagateJwtRequestProcessor.asExchangeFilterFunction())
                .exchangeFunction(request -> {
                    sent.set(request);
                    return Mono.just(ClientResponse.create(HttpStatus.OK).build());
                })
                .build().get().uri("http://localhost/x").retrieve().toBodilessEntity()
                .contextWrite(context).block();
        return sent.get();
    }

    @Test
    void jwtInContextIsSentAsBearer() {
        // The token string, jwt1, must follow Bearer and a space.
        ClientRequest request = send(ReactiveSecurityContextHolder.withAuthentication(new JsonWebAuthenticationToken("jwt1")));
        assertEquals("Bearer jwt1", request.headers().getFirst(HttpHeaders.AUTHORIZATION));
    }

    @Test
    void withoutSecurityContextRequestIsSentUnchanged() {
        // Without a security context, the request still goes out, just without the header.
        ClientRequest request = send(Context.empty());
        assertFalse(request.headers().containsKey(HttpHeaders.AUTHORIZATION));
    }
}
