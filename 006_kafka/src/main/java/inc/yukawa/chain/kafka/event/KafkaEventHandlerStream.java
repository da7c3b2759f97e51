/*
 * Turns a stream of change events into a stream of current values. Events keyed by K are read from
 * the event topic and run through eventPreProcess. They are then grouped by key and folded by
 * eventHandler into one stored event per key, starting from blankEvent. The result goes through
 * eventPostProcess, and each event's payload is written to the data topic. Subclasses can change
 * the steps through the protected hooks.
 */
package inc.yukawa.chain.kafka.event;

import inc.yukawa.chain.base.core.event.ChainEvent;
import inc.yukawa.chain.base.core.event.ChainEventBean;
import inc.yukawa.chain.kafka.dao.mono.KafkaStreamsDao;

import java.util.Properties;

import org.apache.kafka.clients.admin.NewTopic;
import org.apache.kafka.common.serialization.Serde;
import org.apache.kafka.streams.StreamsBuilder;
import org.apache.kafka.streams.kstream.Aggregator;
import org.apache.kafka.streams.kstream.Consumed;
import org.apache.kafka.streams.kstream.Grouped;
import org.apache.kafka.streams.kstream.KStream;
import org.apache.kafka.streams.kstream.Materialized;
import org.apache.kafka.streams.kstream.Produced;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.core.ResolvableType;

public class KafkaEventHandlerStream<K, V, E extends ChainEventBean<V>> extends KafkaStreamsDao {

    private static final Logger LOG = LoggerFactory.getLogger(KafkaEventHandlerStream.class);
    /**
     * Event name that postFilter drops, compared ignoring case, so an aggregate can stop output
     * for that update.
     */
    public static final String SKIP = "SKIP";

    protected final Serde<K> keySerde;
    protected final Serde<V> dataSerde;
    protected final Serde<E> eventSerde;
    protected final NewTopic dataTopic;
    protected final NewTopic eventTopic;

    /**
     * Folds each incoming event into the stored aggregate for its key; what it returns becomes the
     * new stored event.
     */
    protected Aggregator<Object, E, E> eventHandler;
    protected ParameterizedTypeReference<E> eventType;

    public KafkaEventHandlerStream(Properties streamProps, NewTopic dataTopic, NewTopic eventTopic,
            Serde<K> keySerde, Serde<V> dataSerde, Serde<E> eventSerde, Aggregator<Object, E, E> eventHandler) {
        super(streamProps);
        this.dataTopic = dataTopic;
        this.eventTopic = eventTopic;
        this.keySerde = keySerde;
        this.dataSerde = dataSerde;
        this.eventSerde = eventSerde;
        this.eventHandler = eventHandler;

        // Finds the third type argument E from the runtime class of this object. blankEvent later
        // loads that type by name, so E has to be fixed to a concrete class by a subclass.
        this.eventType = ParameterizedTypeReference.forType(ResolvableType.forInstance(this)
                .as(KafkaEventHandlerStream.class).getGeneric(2).getType());
    }

    @Override
    protected StreamsBuilder buildStreams() {
        final StreamsBuilder streamsBuilder = new StreamsBuilder();

        KStream<K, E> events = streamsBuilder.stream(eventTopic.name(), Consumed.with(keySerde, eventSerde));
        events = eventPreProcess(events);
        // Grouping by key keeps one aggregate per key in a state store; blankEvent supplies the
        // starting value the first time a key appears.
        events = events.groupByKey(Grouped.with(keySerde, eventSerde))
                .aggregate(this::blankEvent, eventHandler,
                        Materialized.with(keySerde, eventSerde)).toStream();
        // Post-processing runs after aggregation, so it sees the updated aggregate, not the raw
        // incoming event.
        events = eventPostProcess(events);

        // A null aggregate is kept by postFilter and written here as a null value instead of
        // failing on getPayload.
        events.mapValues((ev) -> (ev == null ? null : ev.getPayload()))
                .peek((k, v) -> LOG.debug("[{}@{}] put: {}", dataTopic.name(), k, v))
                .to(dataTopic.name(), Produced.with(keySerde, dataSerde));
        return streamsBuilder;
    }

    protected KStream<K, E> eventPreProcess(KStream<K, E> stream) {
        return stream.peek((key, event) -> LOG.trace("[{}@{}] process: {}", eventTopic.name(), key, event))
                .filter(this::preFilter);
    }

    protected boolean preFilter(K key, E event) {
        // An event needs a key and a name, and it needs a payload unless its name equals DELETE
        // ignoring case. For example, a "delete" event with a null payload passes, but an "update"
        // event with a null payload is skipped.
        boolean accept = (key != null && event != null
                && event.getName() != null
                && (event.getPayload() != null || ChainEvent.DELETE.equalsIgnoreCase(event.getName())));
        if (!accept) {
            LOG.warn("Skipping invalid event: {} {}", key, event);
        }
        return accept;
    }

    protected KStream<K, E> eventPostProcess(KStream<K, E> stream) {
        return stream.filter(this::postFilter);
    }

    protected boolean postFilter(K key, E event) {
        // Null events pass through so they reach the data topic as null values.
        return event == null || !SKIP.equalsIgnoreCase(event.getName());
    }

    protected E blankEvent() {
        try {
            // Needs a public no-arg constructor on E; any failure here is logged and rethrown as
            // IllegalStateException.
            return (E) (Class.forName(eventType.getType().getTypeName()).newInstance());
        } catch (Exception e) {
            LOG.error("Unable to create blank event", e);
            throw new IllegalStateException(e);
        }
    }

}
