/*
 * Each start builds a fresh topology from buildStreams and a new KafkaStreams instance. Stop
 * closes that instance and drops the reference, so the bean can be started again, and isRunning
 * follows the reference. Store reads look the store up only on subscription and retry with backoff
 * while it is not yet queryable, so callers may subscribe right after start.
 */
package inc.yukawa.chain.kafka.dao.mono;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.kafka.streams.KafkaStreams;
import org.apache.kafka.streams.KeyValue;
import org.apache.kafka.streams.StoreQueryParameters;
import org.apache.kafka.streams.StreamsBuilder;
import org.apache.kafka.streams.Topology;
import org.apache.kafka.streams.errors.InvalidStateStoreException;
import org.apache.kafka.streams.state.KeyValueIterator;
import org.apache.kafka.streams.state.QueryableStoreTypes;
import org.apache.kafka.streams.state.ReadOnlyKeyValueStore;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.SmartLifecycle;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;
import reactor.util.retry.Retry;

/**
 * Runs the Kafka Streams topology that a subclass builds in buildStreams(), configured by the
 * given properties. The streams start and close with the Spring bean that holds them; subclasses
 * read the topology's key-value state stores with loadFromStore and scanStore.
 */
public abstract class KafkaStreamsDao implements SmartLifecycle {

    private static final Logger LOG = LoggerFactory.getLogger(KafkaStreamsDao.class);

    protected final Properties streamProps;
    protected KafkaStreams streams;

    public KafkaStreamsDao(Properties streamProps) {
        this.streamProps = streamProps;
    }

    protected abstract StreamsBuilder buildStreams();

    /**
     * Passing the properties to build lets optimization settings in them rewrite the topology.
     */
    public Topology topology() {
        return buildStreams().build(streamProps);
    }

    @Override
    public void start() {
        streams = new KafkaStreams(topology(), streamProps);
        // start returns before the instance reaches RUNNING, so early store reads can still fail
        // and must go through retried.
        streams.start();
        LOG.info("[{}] streams started", getClass().getSimpleName());
    }

    @Override
    public void stop() {
        // The null check lets stop run before start, or twice.
        if (streams != null) {
            streams.close();
            streams = null;
        }
    }

    @Override
    public boolean isRunning() {
        return streams != null;
    }

    protected <K, V> ReadOnlyKeyValueStore<K, V> store(String storeName) {
        // Works only between start and stop, while streams is set.
        return streams.store(StoreQueryParameters.fromNameAndType(storeName, QueryableStoreTypes.keyValueStore()));
    }

    /**
     * A store is not queryable while the streams start or rebalance, so the read is retried.
     */
    protected <T> Mono<T> retried(Mono<T> read) {
        // Delays start at 100 ms and roughly double, with jitter. After 20 failed retries the Mono
        // fails, and any error other than InvalidStateStoreException passes through at once.
        return read.retryWhen(Retry.backoff(20, Duration.ofMillis(100))
                .filter(InvalidStateStoreException.class::isInstance));
    }

    protected <K, V> Mono<V> loadFromStore(String storeName, K key) {
        // fromCallable looks the store up again on every retry; a missing key yields null, so the
        // Mono completes empty.
        return retried(Mono.fromCallable(() -> this.<K, V>store(storeName).get(key)));
    }

    protected <K, V> Flux<KeyValue<K, V>> scanStore(String storeName) {
        return retried(Mono.fromCallable(() -> {
            List<KeyValue<K, V>> all = new ArrayList<>();
            // The whole store is copied inside the callable and the iterator is closed before
            // returning, so a retry starts over instead of emitting part of the entries twice.
            try (KeyValueIterator<K, V> it = this.<K, V>store(storeName).all()) {
                it.forEachRemaining(all::add);
            }
            return all;
        })).flatMapIterable(all -> all);
    }
}
