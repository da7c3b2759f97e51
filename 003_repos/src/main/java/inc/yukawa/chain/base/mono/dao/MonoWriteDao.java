package inc.yukawa.chain.base.mono.dao;

import javax.validation.constraints.NotNull;

import reactor.core.publisher.Mono;

/**
 * Writes values under their keys.
 */
public interface MonoWriteDao<K, V> {

    /**
     * Put value under key; a null value removes the key
     *
     * @param key   -
     * @param value -
     * @return Mono<V> the value once written, empty for a null value
     */
    Mono<V> put(@NotNull K key, V value);
}
