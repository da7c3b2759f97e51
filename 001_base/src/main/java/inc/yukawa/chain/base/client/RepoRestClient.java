/*
 * Implements the repository operations as HTTP calls through a reactive WebClient, so a remote
 * service can be used wherever a RepoAspect is expected. The constructor resolves the key, entity
 * and filter types once and stores them as type references. Each method then builds one request
 * relative to the client's base URL and decodes the response with those references. Key lookups
 * and key deletes pass the key as a "key" query parameter on "/", while the other operations POST
 * the entity or filter as the body to a path named after the method.
 */
package inc.yukawa.chain.base.client;

import inc.yukawa.chain.base.core.domain.entity.Keyed;
import inc.yukawa.chain.base.core.domain.result.QueryResult;
import inc.yukawa.chain.base.service.RepoAspect;

import javax.validation.Valid;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.core.ResolvableType;
import org.springframework.web.reactive.function.client.WebClient;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

public class RepoRestClient<K, V extends Keyed<K>, F> implements RepoAspect<K, V, F> {
    protected final ParameterizedTypeReference<K> keyType;
    protected final ParameterizedTypeReference<V> valueType;
    protected final ParameterizedTypeReference<F> filterType;
    protected final ParameterizedTypeReference<QueryResult<V>> queryType;

    protected final WebClient delegator;

    /**
     * The type arguments are read from the runtime class of this instance, viewed as
     * RepoRestClient, so they resolve to concrete types when a subclass fixes them; for example,
     * class UserClient extends RepoRestClient<String, User, UserFilter> gives String, User and
     * UserFilter. The WebClient must already carry the base URL, because every request uses a
     * relative path.
     */
    public RepoRestClient(WebClient client) {
        this.delegator = client;

        keyType = ParameterizedTypeReference
                .forType(ResolvableType
                        .forInstance(this)
                        .as(RepoRestClient.class)
                        .getGeneric(0)
                        .getType()
                );

        valueType = ParameterizedTypeReference
                .forType(ResolvableType
                        .forInstance(this)
                        .as(RepoRestClient.class)
                        .getGeneric(1)
                        .getType()
                );

        filterType = ParameterizedTypeReference
                .forType(ResolvableType
                        .forInstance(this)
                        .as(RepoRestClient.class)
                        .getGeneric(2)
                        .getType()
                );

        // Built from valueType, so it must stay after that assignment; it describes
        // QueryResult<V>, so the items in a query response decode as V.
        queryType = ParameterizedTypeReference
                .forType(ResolvableType
                        .forClassWithGenerics(QueryResult.class, ResolvableType.forType(valueType))
                        .getType()
                );
    }

    @Override
    public Mono<V> load(@NotNull K key) {
        // Sends GET on "/" with the key as a query parameter, e.g. key 42 is sent as /?key=42.
        return delegator
                .get()
                .uri(uriBuilder -> uriBuilder.path("/").queryParam("key", key).build())
                .retrieve()
                .bodyToMono(valueType);
    }

    @Override
    public Mono<Long> count(@NotNull @Valid F filter) {
        // The response body is decoded as a single Long, so the server must answer /count with a
        // bare number.
        return delegator
                .post()
                .uri("/count")
                .body(Mono.just(filter), filterType)
                .retrieve()
                .bodyToMono(Long.class);
    }

    @Override
    public Flux<V> find(@NotNull @Valid F filter) {
        // The filter is sent as a one-element Mono body typed by filterType, and the response is
        // read as a stream of V, so the endpoint must return a sequence of entities.
        return delegator
                .post()
                .uri("/find")
                .body(Mono.just(filter), filterType)
                .retrieve()
                .bodyToFlux(valueType);
    }

    @Override
    public Flux<K> findKeys(@NotNull @Valid F filter) {
        // Keys are decoded with keyType, the first type argument resolved in the constructor.
        return delegator
                .post()
                .uri("/findKeys")
                .body(Mono.just(filter), filterType)
                .retrieve()
                .bodyToFlux(keyType);
    }

    @Override
    public Mono<QueryResult<V>> query(@NotNull @Valid F filter) {
        return delegator
                .post()
                .uri("/query")
                .body(Mono.just(filter), filterType)
                .retrieve()
                .bodyToMono(queryType);
    }

    @Override
    public Mono<V> put(@NotNull @Valid V entity) {
        // Each write posts the whole entity and emits the entity decoded from the server's
        // response, not the instance passed in.
        return delegator
                .post()
                .uri("/put")
                .body(Mono.just(entity), valueType)
                .retrieve()
                .bodyToMono(valueType);
    }

    @Override
    public Mono<V> create(@NotNull @Valid V entity) {
        return delegator
                .post()
                .uri("/create")
                .body(Mono.just(entity), valueType)
                .retrieve()
                .bodyToMono(valueType);
    }

    @Override
    public Mono<V> update(@NotNull @Valid V entity) {
        return delegator
                .post()
                .uri("/update")
                .body(Mono.just(entity), valueType)
                .retrieve()
                .bodyToMono(valueType);
    }

    @Override
    public Mono<V> merge(@NotNull V entity) {
        return delegator
                .post()
                .uri("/merge")
                .body(Mono.just(entity), valueType)
                .retrieve()
                .bodyToMono(valueType);
    }

    @Override
    public Mono<V> deleteByKey(@NotBlank K key) {
        // Uses HTTP DELETE with the same URI shape as load, and emits the removed entity as
        // decoded from the response.
        return delegator
                .delete()
                .uri(uriBuilder -> uriBuilder.path("/").queryParam("key", key).build())
                .retrieve()
                .bodyToMono(valueType);
    }

    @Override
    public Mono<V> delete(@NotNull V entity) {
        // Unlike the interface default, which deletes by entity.key(), this posts the full entity
        // to /delete.
        return delegator
                .post()
                .uri("/delete")
                .body(Mono.just(entity), valueType)
                .retrieve()
                .bodyToMono(valueType);
    }

    @Override
    public Flux<V> deleteAll(@NotNull @Valid F filter) {
        // A single POST lets the server select and remove the matches, instead of the interface
        // default that finds them and deletes each in a separate call.
        return delegator
                .post()
                .uri("/deleteAll")
                .body(Mono.just(filter), filterType)
                .retrieve()
                .bodyToFlux(valueType);
    }
}
