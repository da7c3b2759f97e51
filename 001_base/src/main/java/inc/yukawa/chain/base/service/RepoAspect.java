/*
 * Declares the reactive repository operations, with defaults that derive the lesser ones from the
 * core ones: find flattens the items of query, count and findKeys go through find, and delete and
 * deleteAll end in deleteByKey unless they are overridden.
 */
package inc.yukawa.chain.base.service;

import inc.yukawa.chain.base.core.domain.entity.Keyed;
import inc.yukawa.chain.base.core.domain.result.QueryResult;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

public interface RepoAspect<K, V extends Keyed<K>, F> {
    Mono<V> load(K pk);

    /**
     * Fetches every matching item just to count it, e.g. a query result with 3 items yields 3.
     */
    default Mono<Long> count(F filter){
        return find(filter).count();
    }

    default Flux<V> find(F filter){
        return query(filter)
                .flatMapIterable(QueryResult::getItems);
    }

    default Flux<K> findKeys(F filter){
        return find(filter).map(Keyed::key);
    }

    Mono<QueryResult<V>> query(F filter);

    Mono<V> create(V entity);

    Mono<V> put(V entity);

    Mono<V> update(V entity);

    Mono<V> merge(V entity);

    Mono<V> deleteByKey(K key);

    default Mono<V> delete(V entity) {
        return deleteByKey(entity.key());
    }

    default Flux<V> deleteAll(F filter) {
        return find(filter).flatMap(this :: delete);
    }
}
