package inc.yukawa.chain.base.mono.repos;

import inc.yukawa.chain.base.core.domain.entity.Keyed;

import javax.validation.constraints.NotNull;

import reactor.core.publisher.Mono;

/**
 * Repository providing crud operations.
 */
public interface CrudRepository<K, V extends Keyed<K>, F> extends MonoRepository<K, V, F> {

    /**
     * Create entity in db
     *
     * @param value -
     * @return Mono<V>
     */
    Mono<V> create(@NotNull V value);

    /**
     * Put entity in db
     *
     * @param value -
     * @return Mono<V>
     */
    Mono<V> put(@NotNull V value);

    /**
     * Update entity in db
     *
     * @param value -
     * @return Mono<V>
     */
    Mono<V> update(@NotNull V value);

    /**
     * Update partial entity in db
     *
     * @param value -
     * @return Mono<V>
     */
    Mono<V> merge(@NotNull V value);

    /**
     * delete entity
     *
     * @param object that will be deleted
     * @return Mono<V> return deleted value
     */
    Mono<V> delete(@NotNull V object);

    /**
     * delete entity by key
     *
     * @param key of entity that will be deleted
     * @return Mono<V> return deleted value
     */
    Mono<V> deleteByKey(@NotNull K key);
}
