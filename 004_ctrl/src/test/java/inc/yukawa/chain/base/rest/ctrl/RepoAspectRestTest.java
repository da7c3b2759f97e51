/*
 * End-to-end test of RepoAspectRest over HTTP. A Spring Boot app on a random local port serves
 * LabelRest at /labels, which wraps an InterceptedRepoAspect around MapRepo, an in-memory
 * repository over the static STORE map. Each test starts from a STORE refilled with three labels
 * through the REST client, so calls run from client to controller, aspect and repository and back.
 * The filter matches by name prefix: with apple, avocado and banana, prefix "a" selects two labels
 * and null selects all three.
 */
package inc.yukawa.chain.base.rest.ctrl;

import inc.yukawa.chain.base.client.RepoRestClient;
import inc.yukawa.chain.base.core.domain.entity.EntityFilter;
import inc.yukawa.chain.base.core.domain.label.Label;
import inc.yukawa.chain.base.core.domain.result.QueryResult;
import inc.yukawa.chain.base.mono.repos.CrudRepository;
import inc.yukawa.chain.base.service.InterceptedRepoAspect;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.context.annotation.Import;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.reactive.function.client.WebClient;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = "server.address=localhost")
class RepoAspectRestTest {

    /**
     * Static, so the repository built by the controller and the test share one map; concurrent,
     * since requests run on server threads.
     */
    static final Map<String, Label> STORE = new ConcurrentHashMap<>();

    @LocalServerPort
    int port;
    LabelClient client;

    @BeforeEach
    void fill() {
        // Cleared first so a test never sees labels left by another, whatever the order.
        STORE.clear();
        client = new LabelClient(WebClient.create("http://localhost:" + port + "/labels"));
        // Created through the client, not put into STORE, so the create path is used too; the
        // returned name must match.
        for (Label l : List.of(new Label("apple", "a1"), new Label("avocado", "a2"), new Label("banana", "b1")))
            assertEquals(l.getName(), client.create(l).block().getName());
    }

    @Test
    void loadCountAndQueryByFilter() {
        assertEquals("avocado", client.load("a2").block().getName());
        assertEquals(2L, client.count(filter("a")).block());
        assertEquals(3L, client.count(filter(null)).block());
        // Sorted, because map values come back in no fixed order.
        assertEquals(List.of("a1", "a2"), client.findKeys(filter("a")).collectSortedList().block());
        QueryResult<Label> res = client.query(filter("b")).block();
        // MapRepo's total is the size of the matched list, 1 for prefix "b".
        assertEquals(1L, res.getTotal());
        assertEquals("banana", res.getItems().get(0).getName());
    }

    @Test
    void deleteByKeyAndDeleteAll() {
        // deleteByKey answers with the removed label.
        assertEquals("banana", client.deleteByKey("b1").block().getName());
        assertNull(client.load("b1").block());
        // Prefix "a" removes apple and avocado, two labels, leaving none.
        assertEquals(2, client.deleteAll(filter("a")).collectList().block().size());
        assertEquals(0L, client.count(filter(null)).block());
    }

    static NameFilter filter(String prefix) {
        NameFilter f = new NameFilter();
        f.prefix = prefix;
        return f;
    }

    public static class NameFilter implements EntityFilter {
        public String prefix;
    }

    /**
     * Adds nothing but fixes the key, entity and filter types of the client.
     */
    static class LabelClient extends RepoRestClient<String, Label, NameFilter> {
        LabelClient(WebClient client) {
            super(client);
        }
    }

    @SpringBootApplication
    @Import(LabelRest.class)
    static class App {
    }

    @RestController
    @RequestMapping("/labels")
    static class LabelRest extends RepoAspectRest<String, Label, NameFilter> {
        LabelRest() {
            // Each controller gets its own MapRepo, but all of them read and write the shared
            // STORE.
            super(new InterceptedRepoAspect<>(new MapRepo()));
        }
    }

    /** In-memory CrudRepository over STORE; the filter matches by name prefix. */
    static class MapRepo implements CrudRepository<String, Label, NameFilter> {
        /**
         * Empty when the key is absent, since get returns null.
         */
        public Mono<Label> load(String key) { return Mono.justOrEmpty(STORE.get(key)); }
        public Mono<Long> count(NameFilter f) { return find(f).count(); }
        public Flux<Label> find(NameFilter f) {
            // A null prefix lets every label through.
            return Flux.fromIterable(STORE.values()).filter(l -> f.prefix == null || l.getName().startsWith(f.prefix));
        }
        public Flux<String> findKeys(NameFilter f) { return find(f).map(Label::key); }
        public Mono<QueryResult<Label>> query(NameFilter f) {
            return find(f).collectList().map(l -> new QueryResult<>(l, (long) l.size()));
        }
        public Mono<Label> create(Label v) { return put(v); }
        /**
         * Replaces any label under the same key, so create, update and merge all overwrite.
         */
        public Mono<Label> put(Label v) { STORE.put(v.key(), v); return Mono.just(v); }
        public Mono<Label> update(Label v) { return put(v); }
        public Mono<Label> merge(Label v) { return put(v); }
        /**
         * Deletes by the entity's key only, ignoring its other fields.
         */
        public Mono<Label> delete(Label v) { return deleteByKey(v.key()); }
        /**
         * Answers with the removed label, or empty when the key was absent.
         */
        public Mono<Label> deleteByKey(String key) { return Mono.justOrEmpty(STORE.remove(key)); }
    }
}
