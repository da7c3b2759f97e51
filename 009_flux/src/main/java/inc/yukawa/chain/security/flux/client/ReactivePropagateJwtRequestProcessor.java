package inc.yukawa.chain.security.flux.client;

import inc.yukawa.chain.security.jwt.token.json.JsonWebAuthenticationToken;

import org.springframework.security.core.context.ReactiveSecurityContextHolder;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.web.reactive.function.client.ClientRequest;
import org.springframework.web.reactive.function.client.ExchangeFilterFunction;

import reactor.core.publisher.Mono;

/**
 * Propagate jwt when calling other sites from with reactive web client, just add this as a filter function.
 * <pre>
 * {@code
 * WebClient client = WebClient.builder()
 *      .baseUrl("http://site-2.example")
 *      .filter(ReactivePropagateJwtRequestProcessor.asExchangeFilterFunction())
 *      .build();
 *
 * @RestController
 * @FluxSecured
 * public class SecuredResource {
 *
 *      @GetMapping("/hello/flux/{id}")
 *      @Secured({AuthRoles.ROLE_USER})
 *      public Mono<HelloResponse> getFluxHello(@PathVariable String id) {
 *          return client().get().uri("http://127.0.0.1/hello/flux/" + id)
 *              .retrieve()
 *              .bodyToMono(String.class)
 *              .map(s -> new HelloResponse("msg " + id))
 *              .log("s2");
 *      }
 * }
 * }
 * </pre>
 */
public class ReactivePropagateJwtRequestProcessor {

    /**
     * Wraps propagateJwt so that it runs on every request this WebClient sends, before the
     * exchange.
     */
    public static ExchangeFilterFunction asExchangeFilterFunction() {
        return ExchangeFilterFunction.ofRequestProcessor(ReactivePropagateJwtRequestProcessor::propagateJwt);
    }

    public static Mono<ClientRequest> propagateJwt(ClientRequest request) {
        // The context is read from the Reactor subscriber context, so the client call must run
        // inside the secured request's reactive chain.
        return ReactiveSecurityContextHolder.getContext().map((SecurityContext securityContext) -> {
            // Only JWT authentications are forwarded; any other authentication, or no security
            // context at all (defaultIfEmpty below), leaves the request unchanged.
            if (securityContext.getAuthentication() != null
                && securityContext.getAuthentication() instanceof JsonWebAuthenticationToken) {
                // For this token type the credentials hold the raw JWT string, which is re-sent as
                // a Bearer header.
                Object token = securityContext.getAuthentication().getCredentials();
                return ClientRequest.from(request).header("Authorization", "Bearer " + token).build();
            } else {
                return request;
            }
        }).defaultIfEmpty(request);
    }
}
