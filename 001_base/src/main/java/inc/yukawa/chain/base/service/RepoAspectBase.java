/*
 * Forwards each repository operation to the CrudRepository given at construction, adding only key
 * assignment on create. deleteAll is left to the interface default, which calls this class's find
 * and then delete for each match.
 */
package inc.yukawa.chain.base.service;

import inc.yukawa.chain.base.core.domain.entity.Keyed;
import inc.yukawa.chain.base.core.domain.result.QueryResult;
import inc.yukawa.chain.base.mono.repos.CrudRepository;

import java.util.function.Consumer;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

public abstract class RepoAspectBase<K, V extends Keyed<K>, F> implements RepoAspect<K, V, F> {

    protected CrudRepository<K, V, F> repo;

    /**
     * Null when the one-argument constructor is used, which turns key assignment off.
     */
    protected Consumer<V> keyAssigner;

    public RepoAspectBase(CrudRepository<K, V, F> repo){
        this.repo = repo;
    }

    public RepoAspectBase(CrudRepository<K, V, F> repo, Consumer<V> keyAssigner){
        this.repo = repo;
        this.keyAssigner = keyAssigner;
    }

    @Override
    public Mono<V> load(K key) {
        return repo.load(key);
    }

    @Override
    public Mono<Long> count(F filter) {
        return repo.count(filter);
    }

    @Override
    public Flux<V> find(F filter) {
        return repo.find(filter);
    }

    @Override
    public Flux<K> findKeys(F filter) {
        return repo.findKeys(filter);
    }

    @Override
    public Mono<QueryResult<V>> query(F filter) {
        return repo.query(filter);
    }

    @Override
    public Mono<V> create(V entity) {
        // Runs when create is called, before anything subscribes, and mutates the entity in place;
        // an entity that already has a key, or any entity when no assigner was given, reaches the
        // repository unchanged.
        if(keyAssigner != null && entity.key() == null)
            keyAssigner.accept(entity);
        return repo.create(entity);
    }

    @Override
    public Mono<V> put(V entity) {
        return repo.put(entity);
    }

    @Override
    public Mono<V> update(V entity) {
        return repo.update(entity);
    }

    @Override
    public Mono<V> merge(V entity) {
        return repo.merge(entity);
    }

    @Override
    public Mono<V> delete(V entity) {
        return repo.delete(entity);
    }

    @Override
    public Mono<V> deleteByKey(K key) {
        return repo.deleteByKey(key);
    }
}
