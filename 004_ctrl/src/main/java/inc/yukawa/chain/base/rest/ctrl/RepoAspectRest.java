/*
 * Exposes a repository aspect over HTTP: each endpoint logs its call, then hands its key, filter
 * or entity to the wrapped RepoAspect and returns that aspect's Mono or Flux unchanged, so the
 * client's subscription drives the work. Key-based load and delete use the root path with a "key"
 * parameter, and the other operations POST a filter or entity body to a path named after the
 * operation. The only state is the wrapped aspect, set once in the constructor.
 */
package inc.yukawa.chain.base.rest.ctrl;

import inc.yukawa.chain.base.core.domain.entity.EntityFilter;
import inc.yukawa.chain.base.core.domain.entity.Keyed;
import inc.yukawa.chain.base.core.domain.result.QueryResult;
import inc.yukawa.chain.base.service.RepoAspect;

import io.swagger.annotations.ApiOperation;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

public class RepoAspectRest<K, V extends Keyed<K>, F extends EntityFilter> implements RepoAspect<K, V, F> {

    /**
     * Messages carry getClass().getSimpleName(), the runtime class, so a subclass's calls show
     * under its own name.
     */
    private static final Logger LOG = LoggerFactory.getLogger(RepoAspectRest.class);

    /**
     * Every delegating endpoint forwards here; being final, one object always talks to the same
     * aspect.
     */
    protected final RepoAspect<K, V, F> aspect;

    public RepoAspectRest(final RepoAspect<K, V, F> aspect) {
        this.aspect = aspect;
    }

    @Override
    @GetMapping(path = "/")
    @ApiOperation(value = "load")
    public Mono<V> load(@RequestParam("key") K key) {
        // Logged when the method runs, before the returned Mono is subscribed, so the line appears
        // even if the lookup later fails.
        LOG.info("[{}] load: {}", getClass().getSimpleName(), key);
        return aspect.load(key);
    }

    @Override
    @PostMapping(path = "/count")
    @ApiOperation(value = "count")
    public Mono<Long> count(@RequestBody F filter) {
        LOG.info("[{}] count: {}", getClass().getSimpleName(), filter);
        return aspect.count(filter);
    }

    @Override
    @PostMapping(path = "/find")
    @ApiOperation(value = "find")
    public Flux<V> find(@RequestBody F filter) {
        LOG.info("[{}] find: {}", getClass().getSimpleName(), filter);
        // Entities are streamed to the client one by one rather than collected into a list first.
        return aspect.find(filter);
    }

    @Override
    // One event per key: written as plain text, keys such as Strings would run together.
    @PostMapping(path = "/findKeys", produces = MediaType.TEXT_EVENT_STREAM_VALUE)
    @ApiOperation(value = "findKeys")
    public Flux<K> findKeys(@RequestBody F filter) {
        LOG.info("[{}] findKeys: {}", getClass().getSimpleName(), filter);
        return aspect.findKeys(filter);
    }

    @Override
    @PostMapping(path = "/query")
    @ApiOperation(value = "query")
    public Mono<QueryResult<V>> query(@RequestBody F filter) {
        LOG.info("[{}] query: {}", getClass().getSimpleName(), filter);
        return aspect.query(filter);
    }

    /**
     * put, create, update and merge all forward the body unchanged; how they differ is left to the
     * wrapped aspect.
     */
    @Override
    @PostMapping(path = "/put")
    @ApiOperation(value = "put")
    public Mono<V> put(@RequestBody V entity) {
        LOG.info("[{}] put: {}", getClass().getSimpleName(), entity);
        return aspect.put(entity);
    }

    @Override
    @PostMapping(path = "/create")
    @ApiOperation(value = "create")
    public Mono<V> create(@RequestBody V entity) {
        LOG.info("[{}] create: {}", getClass().getSimpleName(), entity);
        return aspect.create(entity);
    }

    @Override
    @PostMapping(path = "/update")
    @ApiOperation(value = "update")
    public Mono<V> update(@RequestBody V entity) {
        LOG.info("[{}] update: {}", getClass().getSimpleName(), entity);
        return aspect.update(entity);
    }

    @Override
    @PostMapping(path = "/merge")
    @ApiOperation(value = "merge")
    public Mono<V> merge(@RequestBody V entity) {
        LOG.info("[{}] merge: {}", getClass().getSimpleName(), entity);
        return aspect.merge(entity);
    }

    /**
     * Shares path "/" with load; the HTTP DELETE method tells the two apart, and both read the key
     * from the "key" request parameter.
     */
    @Override
    @DeleteMapping(path = "/")
    @ApiOperation(value = "deleteByKey")
    public Mono<V> deleteByKey(@RequestParam("key") final K key) {
        LOG.info("[{}] deleteByKey: {}", getClass().getSimpleName(), key);
        return aspect.deleteByKey(key);
    }

    @Override
    @PostMapping(path = "/delete")
    @ApiOperation(value = "delete")
    public Mono<V> delete(@RequestBody V entity) {
        LOG.info("[{}] delete: {}", getClass().getSimpleName(), entity);
        return aspect.delete(entity);
    }

    /**
     * Takes a filter rather than a key and answers with a Flux of entities, not a single Mono.
     */
    @Override
    @PostMapping(path = "/deleteAll")
    @ApiOperation(value = "deleteAll")
    public Flux<V> deleteAll(@RequestBody final F filter) {
        LOG.info("[{}] deleteAll: {}", getClass().getSimpleName(), filter);
        return aspect.deleteAll(filter);
    }

    @GetMapping(path = "/ping")
    @ApiOperation(value = "ping")
    public Date ping() {
        return new Date();
    }

}
