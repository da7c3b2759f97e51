/*
 * Starts itself as a Spring Boot web app on a free local port, then acts as its own client. It
 * creates three labels through RepoRestClient, finds those whose name starts with "a", writes them
 * to an Excel file and closes the context. LabelRest exposes an InterceptedRepoAspect over
 * LabelRepo, an in-memory map. showAuthorization prints the Authorization header of every incoming
 * request, so the output shows whether the token set in the reactive context reached the server.
 * The client chain runs under block inside the try, so the server is still up while it runs.
 */
package inc.yukawa.chain.examples.repo;

import inc.yukawa.chain.base.client.RepoRestClient;
import inc.yukawa.chain.base.core.domain.entity.EntityFilter;
import inc.yukawa.chain.base.core.domain.label.Label;
import inc.yukawa.chain.base.core.domain.result.QueryResult;
import inc.yukawa.chain.base.mono.repos.CrudRepository;
import inc.yukawa.chain.base.rest.ctrl.RepoAspectRest;
import inc.yukawa.chain.base.service.InterceptedRepoAspect;
import inc.yukawa.chain.base.service.excel.ExcelConverterBase;
import inc.yukawa.chain.security.flux.client.ReactivePropagateJwtRequestProcessor;
import inc.yukawa.chain.security.jwt.token.json.JsonWebAuthenticationToken;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.security.core.context.ReactiveSecurityContextHolder;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.reactive.function.client.WebClient;
import org.springframework.web.server.WebFilter;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

/**
 * Serves labels kept in a map at /labels (port --server.port, a free one by default), creates and finds
 * some through RepoRestClient with a JWT in the reactive context, writes what it found to
 * target/labels.xlsx and exits.
 */
@SpringBootApplication
public class RepoExample {

    public static void main(String[] args) throws Exception {
        var app = new SpringApplication(RepoExample.class);
        // Port 0 makes the server bind a free port; the port it actually bound is then read from
        // local.server.port.
        app.setDefaultProperties(Map.of("server.port", "0", "server.address", "localhost",
                "spring.main.banner-mode", "off"));
        try (var ctx = app.run(args)) {
            String url = "http://localhost:" + ctx.getEnvironment().getProperty("local.server.port") + "/labels";
            var client = new RepoRestClient<String, Label, NameFilter>(WebClient.builder().baseUrl(url)
                    .filter(ReactivePropagateJwtRequestProcessor.asExchangeFilterFunction()).build()) {
            };
            // concatMap creates the labels one after another, and thenMany starts the find only
            // after all creates complete. contextWrite puts the authentication into the context of
            // every upstream call. With prefix "a", apple and avocado match and banana does not.
            var found = Flux.just("apple", "avocado", "banana")
                    .concatMap(name -> client.create(new Label(name, null)))
                    .doOnNext(label -> System.out.println("created " + label))
                    .thenMany(client.find(new NameFilter("a")))
                    .collectList()
                    .contextWrite(ReactiveSecurityContextHolder.withAuthentication(
                            new JsonWebAuthenticationToken("eyJhbGciOiJub25lIn0.eyJzdWIiOiJ1c2VyIn0.")))
                    .block();
            System.out.println("found " + found);
            var file = Path.of("target", "labels.xlsx");
            Files.createDirectories(file.getParent());
            var excel = new ExcelConverterBase() {
            };
            // Writes the found labels with the id and name properties as columns, headed Id and
            // Name.
            Files.write(file, excel.toExcel(found, List.of("id", "name"), List.of("Id", "Name")));
            System.out.println("wrote " + file.toAbsolutePath());
        }
    }

    /** Shows the Authorization header of each request the server gets. */
    @Bean
    WebFilter showAuthorization() {
        // Only logs; the exchange goes on unchanged.
        return (exchange, chain) -> {
            var request = exchange.getRequest();
            System.out.println("server got " + request.getMethod() + " " + request.getPath() + ", Authorization: "
                    + request.getHeaders().getFirst("Authorization"));
            return chain.filter(exchange);
        };
    }

    /** Matches the labels whose name starts with name. */
    public record NameFilter(String name) implements EntityFilter {
    }

    @RestController
    @RequestMapping("/labels")
    public static class LabelRest extends RepoAspectRest<String, Label, NameFilter> {
        public LabelRest() {
            // The interceptor lambda sets a label's id to "l-" plus its name, e.g. "l-apple" for
            // apple.
            super(new InterceptedRepoAspect<>(new LabelRepo(), label -> label.setId("l-" + label.getName())));
        }
    }

    /**
     * Keeps labels in a ConcurrentHashMap under label.key(); create, update and merge all just
     * overwrite through put.
     */
    static class LabelRepo implements CrudRepository<String, Label, NameFilter> {
        private final Map<String, Label> labels = new ConcurrentHashMap<>();

        public Mono<Label> load(String key) { return Mono.justOrEmpty(labels.get(key)); }
        public Mono<Long> count(NameFilter filter) { return find(filter).count(); }
        public Flux<Label> find(NameFilter filter) {
            // Linear scan of every stored label; map iteration order is not creation order, so
            // matches may come back in any order.
            return Flux.fromIterable(labels.values()).filter(label -> label.getName().startsWith(filter.name()));
        }
        public Flux<String> findKeys(NameFilter filter) { return find(filter).map(Label::key); }
        public Mono<QueryResult<Label>> query(NameFilter filter) {
            // There is no paging, so the total in the result is the size of the list itself, e.g.
            // 2 for prefix "a".
            return find(filter).collectList().map(found -> new QueryResult<>(found, (long) found.size()));
        }
        public Mono<Label> create(Label label) { return put(label); }
        public Mono<Label> put(Label label) { labels.put(label.key(), label); return Mono.just(label); }
        public Mono<Label> update(Label label) { return put(label); }
        public Mono<Label> merge(Label label) { return put(label); }
        public Mono<Label> delete(Label label) { return deleteByKey(label.key()); }
        /**
         * Gives an empty Mono when the key isn't stored, since remove then returns null.
         */
        public Mono<Label> deleteByKey(String key) { return Mono.justOrEmpty(labels.remove(key)); }
    }
}
