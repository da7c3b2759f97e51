/*
 * Boots the console application on a random port against Kafka and Elasticsearch from StubServers
 * and drives its HTTP API end to end. Each test produces log entries to the console.log topic,
 * then polls the API with await. It polls because the folded use cases, data and deletions show up
 * only some time after the send. Tests share the servers but use their own use case and entry ids,
 * so their order does not matter.
 */
package inc.yukawa.chain.modules.console;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.fasterxml.jackson.databind.ObjectMapper;

import inc.yukawa.chain.base.core.domain.result.EditResult;
import inc.yukawa.chain.base.core.domain.result.QueryResult;
import inc.yukawa.chain.modules.console.core.domain.LogData;
import inc.yukawa.chain.modules.console.core.domain.LogEntry;
import inc.yukawa.chain.modules.console.core.domain.LogEntryType;
import inc.yukawa.chain.modules.console.core.domain.LogError;
import inc.yukawa.chain.modules.console.core.domain.UseCase;
import inc.yukawa.chain.modules.console.core.domain.UseCaseStatus;
import inc.yukawa.chain.modules.console.job.UseCaseCleanupJob;
import inc.yukawa.chain.stubs.StubServers;

import java.nio.file.Files;
import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.serialization.StringSerializer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.MediaType;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.reactive.server.WebTestClient;
import org.springframework.web.reactive.function.BodyInserters;

/**
 * The console service through its HTTP API, against the servers of stubs/.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = "chain.console.cleanup.retention=P1D")
class ConsoleApplicationTest {
  /**
   * Static because the static DynamicPropertySource method starts it before the Spring context
   * exists; stop closes it after the last test.
   */
  private static StubServers servers;

  @Autowired
  private WebTestClient web;
  @Autowired
  private ObjectMapper mapper;
  @Autowired
  private UseCaseCleanupJob cleanupJob;

  @DynamicPropertySource
  static void servers(DynamicPropertyRegistry registry) throws Exception {
    servers = StubServers.start(0, 0, Files.createTempDirectory("es"), List.of("console.usecases"));
    registry.add("spring.kafka.bootstrap-servers", servers::getKafkaBootstrap);
    registry.add("spring.elasticsearch.uris", () -> "http://localhost:" + servers.getElasticPort());
    // The temporary directory is created right away, when the method reference is bound; only
    // toString is deferred until the property is read.
    registry.add("spring.kafka.streams.state-dir", Files.createTempDirectory("streams")::toString);
  }

  @AfterAll
  static void stop() {
    servers.close();
  }

  /**
   * Builds an entry of the given type and sends it as JSON to console.log, keyed by use case id,
   * through a new producer that try-with-resources closes after each send.
   */
  private void log(String useCaseId, String id, LogEntryType type, String name, Instant time, LogData data, LogError error) throws Exception {
    var entry = new LogEntry(useCaseId, type);
    entry.setId(id);
    entry.setName(name);
    entry.setTime(time);
    entry.setData(data);
    entry.setError(error);
    try (var producer = new KafkaProducer<>(Map.of("bootstrap.servers", servers.getKafkaBootstrap()), new StringSerializer(), new StringSerializer())) {
      // get blocks until the send completes, so a failed send throws out of this method.
      producer.send(new ProducerRecord<>("console.log", useCaseId, mapper.writeValueAsString(entry))).get();
    }
  }

  /**
   * Calls read up to 300 times with 100 ms sleeps, about 30 seconds plus read time, and returns
   * the first value that until accepts; otherwise it fails with an AssertionError. An exception
   * from read ends the wait at once.
   */
  private <T> T await(Supplier<T> read, Predicate<T> until) throws InterruptedException {
    for (int i = 0; i < 300; i++) {
      var value = read.get();
      if (until.test(value)) {
        return value;
      }
      Thread.sleep(100);
    }
    throw new AssertionError("timed out");
  }

  /**
   * Asserts 200 even when no use case exists; the body is then null, which the awaits use to wait
   * for a use case to appear or vanish.
   */
  private UseCase load(String useCaseId) {
    return web.get().uri("/usecase/?useCaseId={id}", useCaseId).exchange().expectStatus().isOk()
              .expectBody(UseCase.class).returnResult().getResponseBody();
  }

  private <T> T post(String uri, Object body, ParameterizedTypeReference<T> type) {
    return web.post().uri(uri).bodyValue(body).exchange().expectStatus().isOk().expectBody(type).returnResult().getResponseBody();
  }

  @Test
  void entriesFoldIntoUseCasesThatAreQueried() throws Exception {
    var error = new LogError();
    error.setClazz("java.lang.IllegalStateException");
    log("uc-1", "e-1", LogEntryType.STEP, "Load order", Instant.now(), new LogData("{\"order\":7}", "application/json"), null);
    log("uc-1", "e-2", LogEntryType.ERROR, "Fail order", Instant.now(), null, error);
    log("uc-2", "e-3", LogEntryType.STEP, "Ship parcel", Instant.now(), null, null);

    // Waits for both uc-1 entries, since the use case can first appear with one step; the ERROR
    // entry then sets the status while the name stays that of the first entry.
    var useCase = await(() -> load("uc-1"), found -> found != null && found.getSteps().size() == 2);
    assertEquals(UseCaseStatus.ERROR, useCase.getStatus());
    assertEquals("Load order", useCase.getName());
    // The same resource asked for as text/xml must come back as XML with usecase as its root.
    web.get().uri("/usecase/?useCaseId=uc-1").accept(MediaType.TEXT_XML).exchange().expectStatus().isOk()
       .expectBody().xpath("/usecase/name").isEqualTo("Load order");
    await(() -> load("uc-2"), found -> found != null);

    // The keyword order matches both uc-1 names, and the status and error class rule out uc-2, so
    // exactly one item is expected.
    var filter = Map.of("statuses", List.of("ERROR"), "keyword", "order",
                        "entryFilter", Map.of("errorFilter", Map.of("clazz", "java.lang.IllegalStateException")));
    QueryResult<UseCase> result = post("/usecase/query", filter, new ParameterizedTypeReference<>() { });
    assertEquals(1, result.getTotal());
    assertEquals("uc-1", result.getItems().get(0).getUseCaseId());
    // Query results come without steps, unlike find with loadSteps below.
    assertNull(result.getItems().get(0).getSteps());

    List<UseCase> found = post("/usecase/find", Map.of("entryFilter", Map.of("name", "parcel"), "loadSteps", true),
                               new ParameterizedTypeReference<>() { });
    assertEquals(List.of("uc-2"), found.stream().map(UseCase::getUseCaseId).toList());
    assertEquals("Ship parcel", found.get(0).getSteps().get(0).getName());

    // Data is read by entry id through its own endpoint and awaited separately, as it may lag
    // behind the use case.
    assertEquals("{\"order\":7}", await(() -> web.get().uri("/usecase/data?id=e-1").exchange().expectBody(LogData.class)
                                                 .returnResult().getResponseBody(), data -> data != null).getText());
    // Of e-1 and e-2, only e-1 has data and only e-2 has an error, so data gives one item.
    List<LogData> data = post("/usecase/data", Map.of("ids", List.of("e-1", "e-2")), new ParameterizedTypeReference<>() { });
    assertEquals(1, data.size());
    List<LogError> errors = post("/usecase/error", Map.of("ids", List.of("e-1", "e-2")), new ParameterizedTypeReference<>() { });
    assertEquals("java.lang.IllegalStateException", errors.get(0).getClazz());
    // Deletes the data of e-1 and the error of e-2, expects a count of 1 as the message, then
    // polls the GET until its body is empty.
    for (var kind : List.of("data", "error")) {
      var id = kind.equals("data") ? "e-1" : "e-2";
      var deleted = web.delete().uri("/usecase/{kind}?id={id}", kind, id).exchange().expectBody(EditResult.class).returnResult().getResponseBody();
      assertEquals("1", deleted.getMessage());
      await(() -> web.get().uri("/usecase/{kind}?id={id}", kind, id).exchange().expectBody(String.class).returnResult().getResponseBody(),
            body -> body == null);
    }
  }

  @Test
  void useCasesAreFinishedAndDeleted() throws Exception {
    log("uc-3", "e-4", LogEntryType.STEP, "Pay bill", Instant.now(), null, null);
    await(() -> load("uc-3"), found -> found != null);

    var finished = web.put().uri("/usecase/finish").bodyValue(Map.of("useCaseIds", List.of("uc-3"))).exchange()
                      .expectBody(EditResult.class).returnResult().getResponseBody();
    assertEquals("1", finished.getMessage());
    await(() -> load("uc-3"), found -> found.getStatus() == UseCaseStatus.ENDED);

    // web.delete gives no body spec, so a DELETE with a JSON body goes through method.
    var deleted = web.method(org.springframework.http.HttpMethod.DELETE).uri("/usecase")
                     .body(BodyInserters.fromValue(Map.of("useCaseIds", List.of("uc-3")))).exchange()
                     .expectBody(EditResult.class).returnResult().getResponseBody();
    // The bulk delete reports its count in list form, [1], where finish reported plain 1.
    assertEquals("[1]", deleted.getMessage());
    await(() -> load("uc-3"), found -> found == null);
  }

  @Test
  void cleanupRemovesOldUseCases() throws Exception {
    // Timed two days back, past the one-day retention set on this class, while uc-new is current,
    // so only uc-old falls under the cleanup.
    log("uc-old", "e-5", LogEntryType.STEP, "Old step", Instant.now().minus(Duration.ofDays(2)), null, null);
    log("uc-new", "e-6", LogEntryType.STEP, "New step", Instant.now(), null, null);
    // Both must be present before the cleanup runs, or uc-old could be folded in after it.
    await(() -> load("uc-new"), found -> found != null);
    await(() -> load("uc-old"), found -> found != null);

    // Triggered directly, and the removal is awaited because it shows only later.
    cleanupJob.cleanupUseCases();
    await(() -> load("uc-old"), found -> found == null);
    assertEquals("uc-new", load("uc-new").getUseCaseId());
  }

  @Test
  void tokenEndpointAnswers() {
    // Password grant with form fields; only checks that a non-empty access_token comes back.
    web.post().uri("/oauth/token").body(BodyInserters.fromFormData("grant_type", "password").with("username", "user").with("password", "user"))
       .exchange().expectStatus().isOk().expectBody().jsonPath("$.access_token").isNotEmpty();
  }
}
