/*
 * Declares the console's Spring beans: four topics named from configuration, the Streams
 * properties, one shared Producer with String keys and JSON values, write DAOs built on it for the
 * log, payload and error topics, and a startup hook that creates the Elasticsearch index. The
 * payload and error repos read from UseCaseRepository's local stores and write to the topics those
 * stores are fed from.
 */
package inc.yukawa.chain.modules.console;

import com.fasterxml.jackson.databind.ObjectMapper;

import inc.yukawa.chain.base.mono.dao.MonoWriteDao;
import inc.yukawa.chain.base.mono.repos.CompositeRepos;
import inc.yukawa.chain.kafka.dao.mono.KafkaWriteDao;
import inc.yukawa.chain.modules.console.core.domain.LogData;
import inc.yukawa.chain.modules.console.core.domain.LogEntry;
import inc.yukawa.chain.modules.console.core.domain.LogError;
import inc.yukawa.chain.modules.console.repo.UseCaseRepository;

import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.apache.kafka.clients.admin.NewTopic;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.Producer;
import org.apache.kafka.common.serialization.StringSerializer;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.client.indices.CreateIndexRequest;
import org.elasticsearch.client.indices.GetIndexRequest;
import org.elasticsearch.common.xcontent.XContentType;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.kafka.KafkaProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.core.io.Resource;
import org.springframework.kafka.support.serializer.JsonSerializer;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.util.StreamUtils;

/**
 * The console service: folds the log entries of all programs into use cases and serves them under
 * /usecase, with the token endpoint /oauth/token beside them.
 */
@SpringBootApplication(scanBasePackages = {"inc.yukawa.chain.modules.console",
                                           "inc.yukawa.chain.security.flux.rest",
                                           "inc.yukawa.chain.stubs.auth"})
@EnableScheduling
public class ConsoleApplication {

  public static void main(final String[] args) {
    SpringApplication.run(ConsoleApplication.class, args);
  }

  // Spring Kafka's admin, as Spring Boot sets it up, creates each NewTopic bean's topic when it is
  // missing.
  @Bean
  public NewTopic logTopic(@Value("${chain.console.log.topic}") final String name) {
    // One partition and replication factor 1, which a single broker can host; all keys of the
    // topic land in one partition.
    return new NewTopic(name, 1, (short) 1);
  }

  @Bean
  public NewTopic useCaseDataTopic(@Value("${chain.console.usecase.data.topic}") final String name) {
    // The same property also names the Elasticsearch index below.
    return new NewTopic(name, 1, (short) 1);
  }

  @Bean
  public NewTopic payloadTopic(@Value("${chain.console.payload.topic}") final String name) {
    return new NewTopic(name, 1, (short) 1);
  }

  @Bean
  public NewTopic errorTopic(@Value("${chain.console.error.topic}") final String name) {
    return new NewTopic(name, 1, (short) 1);
  }

  /**
   * The Kafka Streams settings: spring.kafka.streams.* and the bootstrap servers.
   */
  @Bean("console.StreamProperties")
  public Properties streamsProperties(final KafkaProperties kafka) {
    final var props = new Properties();
    // buildStreamsProperties returns a map, but KafkaStreams takes Properties, so the entries are
    // copied over.
    props.putAll(kafka.buildStreamsProperties());
    return props;
  }

  /**
   * The one producer of the console's write sides, JSON values under String keys.
   */
  @Bean
  public Producer<String, Object> consoleProducer(final KafkaProperties kafka, final ObjectMapper mapper) {
    // noTypeInfo adds no type headers, so readers must name the value type themselves, as
    // UseCaseRepository's serdes do.
    return new KafkaProducer<>(kafka.buildProducerProperties(), new StringSerializer(), new JsonSerializer<>(mapper).noTypeInfo());
  }

  // The qualifier is how CaseLogger and UseCaseRepository pick this DAO.
  @Bean("console.LogEntryDao")
  public MonoWriteDao<String, LogEntry> logEntryDao(final Producer<String, Object> producer,
                                                    @Value("${chain.console.log.topic}") final String topic) {
    return writeDao(producer, topic);
  }

  @Bean
  public CompositeRepos<String, LogData, LogData> payloadRepos(final UseCaseRepository repo, final Producer<String, Object> producer,
                                                               @Value("${chain.console.payload.topic}") final String topic) {
    // Pairs the local payload store's lookup with a writer to the payload topic, the topic from
    // which UseCaseRepository's table fills that store, so a written value becomes readable once
    // the streams have consumed it.
    return new CompositeRepos<>(repo::loadPayload, writeDao(producer, topic));
  }

  @Bean
  public CompositeRepos<String, LogError, LogError> errorRepo(final UseCaseRepository repo, final Producer<String, Object> producer,
                                                              @Value("${chain.console.error.topic}") final String topic) {
    // Same pairing for errors and the error store.
    return new CompositeRepos<>(repo::loadError, writeDao(producer, topic));
  }

  /**
   * The JSON serializer takes any value, so the shared producer serves each value type.
   */
  @SuppressWarnings("unchecked")
  private static <V> KafkaWriteDao<String, V> writeDao(final Producer<String, ?> producer, final String topic) {
    return new KafkaWriteDao<>((Producer<String, V>) producer, topic);
  }

  /**
   * Creates the use-case index with its mapping when it is missing, before the streams start.
   */
  @Bean
  public InitializingBean useCaseIndex(final RestHighLevelClient client,
                                       @Value("${chain.console.usecase.data.topic}") final String index,
                                       @Value("classpath:usecase-index.json") final Resource mapping) {
    // Spring runs this once, as the bean's afterPropertiesSet, during context startup.
    return () -> {
      // The existence check comes first, so a restart finds the index and leaves its mapping as it
      // is.
      if (!client.indices().exists(new GetIndexRequest(index), RequestOptions.DEFAULT)) {
        // The mapping is read as UTF-8 from usecase-index.json on the classpath and sent as the
        // index's JSON source.
        final var source = StreamUtils.copyToString(mapping.getInputStream(), StandardCharsets.UTF_8);
        client.indices().create(new CreateIndexRequest(index).source(source, XContentType.JSON), RequestOptions.DEFAULT);
      }
    };
  }
}
