/*
 * Serves an OAuth-style token endpoint that reads a form-encoded request body and picks a branch
 * by its grant_type field. Password grants pass username and password to the injected AuthAspect's
 * login. Refresh grants pass the refresh_token field to refresh. In both branches a returned map
 * becomes a 200 response, while an error or an empty result becomes 401 with no body. Any other
 * grant type, including a missing one, gets 400 with an error map.
 */
package inc.yukawa.chain.security.flux.rest;

import inc.yukawa.chain.security.domain.Credentials;
import inc.yukawa.chain.security.service.AuthAspect;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import java.util.Collections;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Profile;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.server.ServerWebExchange;

import reactor.core.publisher.Mono;

/**
 * The controller is registered only when one of these profiles is active, and Spring treats
 * "default" as active when no profile is set explicitly.
 */
@Api(tags = {"OAuth"})
@RestController
@RequestMapping(produces = { "application/json", "text/xml" })
@Profile({"oauth-auth-aspect", "all-aspects", "default"})
public class OAuthFluxController {

    private final static Logger log = LoggerFactory.getLogger(OAuthFluxController.class);
    // The service returns Mono-wrapped maps, so a result can be sent directly as the JSON response
    // body.
    private final AuthAspect<Mono<Map<String,Object>>> authService;

    public OAuthFluxController(AuthAspect<Mono<Map<String, Object>>> authService) {
        this.authService = authService;
    }

    @PostMapping(value = "/oauth/token", consumes = MediaType.APPLICATION_FORM_URLENCODED_VALUE)
    @ApiOperation(
            value = "oAuthToken",
            notes = "crate new auth + refresh token",
            response = Map.class,
            consumes = MediaType.APPLICATION_FORM_URLENCODED_VALUE
    )
    @ApiImplicitParams({
            @ApiImplicitParam(name = "grant_type", required = true, paramType = "form",
                    dataTypeClass = String.class, allowableValues = "password,refresh_token"),
            @ApiImplicitParam(name = "username", paramType = "form",
                    dataTypeClass = String.class, example = "user"),
            @ApiImplicitParam(name = "password", paramType = "form",
                    dataTypeClass = String.class, example = "user"),
            @ApiImplicitParam(name = "refresh_token", paramType = "form",
                    dataTypeClass = String.class),
            @ApiImplicitParam(name = "scopes", paramType = "form",
                    dataTypeClass = String.class)
    })
    public Mono<ResponseEntity<Map<String, Object>>> oAuthToken(ServerWebExchange exchange) {

        // All parameters are read from the form body, so values sent only in the query string are
        // not seen here.
        return exchange.getFormData()
                .flatMap(form -> {
                    String grant_type = form.getFirst("grant_type");
                    log.debug("oAuthToken: grant_type = {}", grant_type);
                    // Comparing from the literal means a missing grant_type (null) falls through
                    // to the 400 response instead of throwing.
                    if ("password".equals(grant_type)) {
                        // Absent username or password fields reach Credentials as null; a login
                        // error and an empty result both give the same bodyless 401.
                        return authService
                                .login(new Credentials(form.getFirst("username"), form.getFirst("password")))
                                .map(ResponseEntity::ok)
                                .onErrorResume(throwable ->
                                    Mono.just(ResponseEntity.status(HttpStatus.UNAUTHORIZED).build())
                                )
                                .defaultIfEmpty(ResponseEntity.status(HttpStatus.UNAUTHORIZED).build());
                    }
                    if ("refresh_token".equals(grant_type)) {
                        // A missing refresh_token passes null to refresh, and any error the
                        // service raises for it ends as 401.
                        return authService.refresh(form.getFirst("refresh_token"))
                                .map(map -> new ResponseEntity<>(map, HttpStatus.OK)
                                ).onErrorResume(throwable ->
                                    Mono.just(ResponseEntity.status(HttpStatus.UNAUTHORIZED).build())
                                ).defaultIfEmpty(ResponseEntity.status(HttpStatus.UNAUTHORIZED).build());
                    }
                    // For example, grant_type=client_credentials returns 400 with body
                    // {"error":"unsupported_grant_type"}.
                    return Mono.just(new ResponseEntity<>(Collections.singletonMap("error", "unsupported_grant_type"), HttpStatus.BAD_REQUEST));

                });
    }

}
