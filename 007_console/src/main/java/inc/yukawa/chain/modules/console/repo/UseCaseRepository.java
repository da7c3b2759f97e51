/*
 * Builds the use-case topology on KafkaStreamsDao and serves two read paths: by id and by filter
 * from the Elasticsearch index through UseCaseElasticReadDao, and from the local state stores for
 * scans, deletes, payloads and errors. The store reads need the streams started and retry while
 * the stores are not yet queryable. A delete never touches a store directly; it is a DELETE entry
 * written to the log-entry topic, which the fold then takes in like any other entry.
 */
package inc.yukawa.chain.modules.console.repo;

import com.fasterxml.jackson.databind.ObjectMapper;

import inc.yukawa.chain.base.core.domain.result.QueryResult;
import inc.yukawa.chain.base.mono.dao.MonoWriteDao;
import inc.yukawa.chain.kafka.dao.mono.KafkaStreamsDao;
import inc.yukawa.chain.modules.console.core.ConsoleCode;
import inc.yukawa.chain.modules.console.core.domain.LogData;
import inc.yukawa.chain.modules.console.core.domain.LogEntry;
import inc.yukawa.chain.modules.console.core.domain.LogEntryType;
import inc.yukawa.chain.modules.console.core.domain.LogError;
import inc.yukawa.chain.modules.console.core.domain.UseCase;
import inc.yukawa.chain.modules.console.core.filter.UseCaseFilter;
import inc.yukawa.chain.modules.console.dao.UseCaseElasticReadDao;

import java.util.Properties;
import java.util.function.Predicate;

import org.apache.kafka.common.serialization.Serde;
import org.apache.kafka.common.serialization.Serdes;
import org.apache.kafka.common.utils.Bytes;
import org.apache.kafka.streams.KeyValue;
import org.apache.kafka.streams.StreamsBuilder;
import org.apache.kafka.streams.kstream.Consumed;
import org.apache.kafka.streams.kstream.Grouped;
import org.apache.kafka.streams.kstream.KStream;
import org.apache.kafka.streams.kstream.Materialized;
import org.apache.kafka.streams.kstream.Produced;
import org.apache.kafka.streams.state.KeyValueStore;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.kafka.support.serializer.JsonSerde;
import org.springframework.stereotype.Repository;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

/**
 * Folds the log entries of the log-entry topic (key: the use case id) with UseCaseAggregator
 * into the store STORE_USECASE and writes each use case, or its tombstone, to the use-case data
 * topic, which the sink copies into Elasticsearch. The data and error of each entry are kept under
 * the entry's id in the stores STORE_PAYLOAD and STORE_ERRORS, fed by their own topics.
 */
@Repository
public class UseCaseRepository extends KafkaStreamsDao {

  /**
   * All keys are Strings: use case ids on the log and data topics, and entry ids on the payload
   * and error topics.
   */
  private static final Serde<String> KEY = Serdes.String();

  private final UseCaseAggregator aggregator;
  private final UseCaseElasticReadDao elasticDao;
  private final MonoWriteDao<String, LogEntry> logEntryDao;
  private final ObjectMapper mapper;
  private final String logTopic;
  private final String dataTopic;
  private final String payloadTopic;
  private final String errorTopic;

  public UseCaseRepository(@Qualifier("console.StreamProperties") final Properties streamProps,
                           final UseCaseAggregator aggregator,
                           final UseCaseElasticReadDao elasticDao,
                           @Qualifier("console.LogEntryDao") final MonoWriteDao<String, LogEntry> logEntryDao,
                           final ObjectMapper mapper,
                           @Value("${chain.console.log.topic}") final String logTopic,
                           @Value("${chain.console.usecase.data.topic}") final String dataTopic,
                           @Value("${chain.console.payload.topic}") final String payloadTopic,
                           @Value("${chain.console.error.topic}") final String errorTopic) {
    super(streamProps);
    this.aggregator = aggregator;
    this.elasticDao = elasticDao;
    this.logEntryDao = logEntryDao;
    this.mapper = mapper;
    this.logTopic = logTopic;
    this.dataTopic = dataTopic;
    this.payloadTopic = payloadTopic;
    this.errorTopic = errorTopic;
  }

  @Override
  protected StreamsBuilder buildStreams() {
    final var builder = new StreamsBuilder();
    // All serdes share the injected ObjectMapper.
    final var entrySerde = serde(LogEntry.class);
    final var useCaseSerde = serde(UseCase.class);
    final var dataSerde = serde(LogData.class);
    final var errorSerde = serde(LogError.class);

    // One source stream feeds all three branches, since Kafka Streams lets a topology read a topic
    // only once.
    KStream<String, LogEntry> entries = builder.stream(logTopic, Consumed.with(KEY, entrySerde));
    // The records are already keyed by use case id, so grouping needs no repartition. UseCase::new
    // starts the aggregate of each new id, and every update goes on to the data topic.
    entries.groupByKey(Grouped.with(KEY, entrySerde))
           .aggregate(UseCase::new, aggregator, Materialized.<String, UseCase, KeyValueStore<Bytes, byte[]>>as(ConsoleCode.STORE_USECASE)
                                                            .withKeySerde(KEY)
                                                            .withValueSerde(useCaseSerde))
           .toStream()
           .to(dataTopic, Produced.with(KEY, useCaseSerde));

    // Entries lacking an id or data are dropped; the rest are re-keyed by entry id so the payload
    // table can be read per entry.
    entries.filter((key, entry) -> entry.getId() != null && entry.getData() != null)
           .map((key, entry) -> KeyValue.pair(entry.getId(), entry.getData()))
           .to(payloadTopic, Produced.with(KEY, dataSerde));
    // Same for errors, into the error topic.
    entries.filter((key, entry) -> entry.getId() != null && entry.getError() != null)
           .map((key, entry) -> KeyValue.pair(entry.getId(), entry.getError()))
           .to(errorTopic, Produced.with(KEY, errorSerde));
    // The tables read back the topics just written, so an entry's data becomes readable only after
    // that round trip; their stores take the serdes from Consumed, since Materialized names none.
    builder.table(payloadTopic, Consumed.with(KEY, dataSerde), Materialized.as(ConsoleCode.STORE_PAYLOAD));
    builder.table(errorTopic, Consumed.with(KEY, errorSerde), Materialized.as(ConsoleCode.STORE_ERRORS));
    return builder;
  }

  private <T> Serde<T> serde(Class<T> type) {
    // noTypeInfo writes no type headers and ignoreTypeHeaders disregards any that are present, so
    // the given class always decides, in step with the JSON producer.
    return new JsonSerde<>(type, mapper).noTypeInfo().ignoreTypeHeaders();
  }

  /**
   * Reads from the Elasticsearch index, not from the local store.
   */
  public Mono<UseCase> loadFromElastic(final String useCaseId) {
    return elasticDao.load(useCaseId);
  }

  public Mono<QueryResult<UseCase>> query(final UseCaseFilter filter) {
    return elasticDao.query(filter);
  }

  /**
   * Scans the local use-case store.
   */
  public Flux<UseCase> find(final Predicate<UseCase> predicate) {
    // Every use case in the store is read into memory and deserialized before the predicate
    // filters them.
    return this.<String, UseCase>scanStore(ConsoleCode.STORE_USECASE)
               .map(kv -> kv.value)
               .filter(predicate);
  }

  /**
   * Writes a DELETE entry under the id of a use case in the local store; emits how many use cases
   * it removed.
   */
  public Mono<Integer> deleteKey(final String useCaseId) {
    // Emits 0 when the id is not in the local store. Otherwise it emits 1 once the DELETE entry is
    // written, which is before the fold has taken it in.
    return loadFromStore(ConsoleCode.STORE_USECASE, useCaseId)
        .flatMap(useCase -> logEntryDao.put(useCaseId, new LogEntry(LogEntryType.DELETE)).thenReturn(1))
        .defaultIfEmpty(0);
  }

  /**
   * Keyed by the log entry's id, not the use case id; empty when nothing is stored under it.
   */
  public Mono<LogData> loadPayload(final String entryId) {
    return loadFromStore(ConsoleCode.STORE_PAYLOAD, entryId);
  }

  public Mono<LogError> loadError(final String entryId) {
    return loadFromStore(ConsoleCode.STORE_ERRORS, entryId);
  }
}
