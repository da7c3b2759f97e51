package inc.yukawa.chain.base.mono.repos;

import inc.yukawa.chain.base.core.domain.entity.Keyed;
import inc.yukawa.chain.base.core.domain.result.QueryResult;

import javax.validation.constraints.NotNull;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

/**
 * Repository providing read operations.
 */
public interface MonoRepository<K, V extends Keyed<K>, F> {

    /**
     * Load entity by key
     *
     * @param key -
     * @return Mono<V> empty when not found
     */
    Mono<V> load(@NotNull K key);

    /**
     * Count entities matching the filter
     *
     * @param filter -
     * @return Mono<Long>
     */
    Mono<Long> count(@NotNull F filter);

    /**
     * Find entities matching the filter
     *
     * @param filter -
     * @return Flux<V>
     */
    Flux<V> find(@NotNull F filter);

    /**
     * Find keys of entities matching the filter
     *
     * @param filter -
     * @return Flux<K>
     */
    Flux<K> findKeys(@NotNull F filter);

    /**
     * Query entities matching the filter, with the total count
     *
     * @param filter -
     * @return Mono<QueryResult<V>>
     */
    Mono<QueryResult<V>> query(@NotNull F filter);
}
