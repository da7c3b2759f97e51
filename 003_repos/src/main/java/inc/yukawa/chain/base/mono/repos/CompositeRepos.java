package inc.yukawa.chain.base.mono.repos;

import inc.yukawa.chain.base.mono.dao.MonoWriteDao;

import java.util.function.Function;

import javax.validation.constraints.NotNull;

import reactor.core.publisher.Mono;

/**
 * Repository composed of a read side, which loads a value by key, and a write side, where it is
 * removed.
 */
public class CompositeRepos<K, V, F> {

    protected final Function<K, Mono<V>> reader;
    protected final MonoWriteDao<K, V> writer;

    public CompositeRepos(final Function<K, Mono<V>> reader, final MonoWriteDao<K, V> writer) {
        this.reader = reader;
        this.writer = writer;
    }

    /**
     * Load entity by key
     *
     * @param key -
     * @return Mono<V> empty when not found
     */
    public Mono<V> load(@NotNull final K key) {
        return reader.apply(key);
    }

    /**
     * Delete entity by key
     *
     * @param key -
     * @return Mono<Integer> how many were removed: 1, or 0 when the key was not found
     */
    public Mono<Integer> deleteKey(@NotNull final K key) {
        return load(key)
                .flatMap(value -> writer.put(key, null).thenReturn(1))
                .defaultIfEmpty(0);
    }
}
