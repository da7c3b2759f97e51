/*
 * Wraps each repository operation inherited from RepoAspectBase between a before hook and an after
 * hook that subclasses override to check or change inputs and results. A before hook turns the
 * argument into a Mono, the inherited operation runs on its value, and the after hook maps each
 * emitted result. The default hooks pass values through unchanged. If a before hook completes
 * empty, the inherited call is skipped and the operation completes empty too.
 */
package inc.yukawa.chain.base.service;

import inc.yukawa.chain.base.core.domain.entity.Keyed;
import inc.yukawa.chain.base.core.domain.result.QueryResult;
import inc.yukawa.chain.base.mono.repos.CrudRepository;

import java.util.function.Consumer;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

/**
 * deleteAll is not overridden, so the interface default runs through this class's find and delete,
 * and each removed entity passes beforeRead, afterRead, beforeWrite and afterDelete.
 */
public class InterceptedRepoAspect<K, V extends Keyed<K>, F> extends RepoAspectBase<K, V, F> {
    public InterceptedRepoAspect(CrudRepository<K, V, F> repo) {
        super(repo);
    }

    public InterceptedRepoAspect(CrudRepository<K, V, F> repo, Consumer<V> keyAssigner) {
        super(repo, keyAssigner);
    }

    @Override
    public Mono<V> load(K key) {
        return beforeLoad(key)
                .flatMap(super::load)
                .flatMap(this::afterLoad);
    }

    @Override
    public Mono<Long> count(F filter) {
        // Counting and key listing have only a before hook; their results pass through no after
        // hook.
        return beforeRead(filter)
                .flatMap(super::count);
    }

    @Override
    public Flux<V> find(F filter) {
        return beforeRead(filter)
                .flatMapMany(super::find)
                .flatMap(this::afterRead);
    }

    @Override
    public Flux<K> findKeys(F filter) {
        return beforeRead(filter)
                .flatMapMany(super::findKeys);
    }

    @Override
    public Mono<QueryResult<V>> query(F filter) {
        return beforeRead(filter)
                .flatMap(super::query)
                .flatMap(this::afterQuery);
    }

    @Override
    public Mono<V> create(V entity) {
        return beforeWrite(entity)
                .flatMap(super::create)
                .flatMap(this::afterWrite);
    }

    @Override
    public Mono<V> put(V entity) {
        return beforeWrite(entity)
                .flatMap(super::put)
                .flatMap(this::afterWrite);
    }

    @Override
    public Mono<V> update(V entity) {
        return beforeWrite(entity)
                .flatMap(super::update)
                .flatMap(this::afterWrite);
    }

    @Override
    public Mono<V> merge(V entity) {
        return beforeWrite(entity)
                .flatMap(super::merge)
                .flatMap(this::afterWrite);
    }

    @Override
    public Mono<V> delete(V entity) {
        // Deleting an entity runs beforeWrite, not beforeDelete, which only receives keys.
        return beforeWrite(entity)
                .flatMap(super::delete)
                .flatMap(this::afterDelete);
    }

    @Override
    public Mono<V> deleteByKey(K key) {
        return beforeDelete(key)
                .flatMap(super::deleteByKey)
                .flatMap(this::afterDelete);
    }

    /**
     * Mono.just rejects null, so a null key fails here with a NullPointerException before the
     * repository is reached; the same holds for the other default before hooks.
     */
    protected Mono<K> beforeLoad(K key) {
        return Mono.just(key);
    }

    protected Mono<F> beforeRead(F filter) {
        return Mono.just(filter);
    }

    protected Mono<V> beforeWrite(V entity) {
        return Mono.just(entity);
    }

    /**
     * Defaults to beforeLoad, so a check placed there also guards deleteByKey unless this method
     * is overridden.
     */
    protected Mono<K> beforeDelete(K key) {
        return beforeLoad(key);
    }

    /**
     * Defaults to afterRead, so loaded and found entities get the same treatment.
     */
    protected Mono<V> afterLoad(V entity) {
        return afterRead(entity);
    }

    protected Mono<V> afterRead(V entity) {
        return Mono.just(entity);
    }

    protected Mono<QueryResult<V>> afterQuery(QueryResult<V> res) {
        return Mono.just(res);
    }

    protected Mono<V> afterWrite(V entity) {
        return Mono.just(entity);
    }

    /**
     * Defaults to afterWrite, so deleted entities get the same post-processing as saved ones.
     */
    protected Mono<V> afterDelete(V entity) {
        return afterWrite(entity);
    }

}
