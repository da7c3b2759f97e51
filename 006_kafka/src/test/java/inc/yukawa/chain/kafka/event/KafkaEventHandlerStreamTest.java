/*
 * Drives a KafkaEventHandlerStream through TopologyTestDriver with no broker: keyed events go in
 * on the events topic and the folded values come out on the data topic. The expected output shows
 * which events are folded and which are written, given the concatenating aggregator. JSON through
 * one shared ObjectMapper serializes the test event type.
 */
package inc.yukawa.chain.kafka.event;

import inc.yukawa.chain.base.core.event.ChainEventBean;

import java.util.List;
import java.util.Properties;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.apache.kafka.clients.admin.NewTopic;
import org.apache.kafka.common.serialization.Serde;
import org.apache.kafka.common.serialization.Serdes;
import org.apache.kafka.streams.KeyValue;
import org.apache.kafka.streams.TestInputTopic;
import org.apache.kafka.streams.TestOutputTopic;
import org.apache.kafka.streams.TopologyTestDriver;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class KafkaEventHandlerStreamTest {

    /**
     * Public and static, with a public no-argument constructor, so that Jackson can create it when
     * reading.
     */
    public static class TextEvent extends ChainEventBean<String> {
        public TextEvent() {
        }

        TextEvent(String name, String payload) {
            super("test", name, payload);
        }
    }

    /**
     * Properties written for the event bean that TextEvent cannot set are skipped on read instead
     * of failing.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

    /**
     * Both lambdas ignore the topic; read maps null bytes to null so tombstones pass through.
     */
    private final Serde<TextEvent> eventSerde = Serdes.serdeFrom((t, e) -> write(e), (t, b) -> read(b));

    @Test
    void foldsValidEventsPerKeyAndWritesAllButSkip() {
        Properties props = new Properties();
        // Both settings are required by the driver's configuration, though it never connects to
        // the server.
        props.put("application.id", "test");
        props.put("bootstrap.servers", "localhost:9");
        // Concatenates payloads; DELETE clears the payload; the last event's name becomes the aggregate's.
        KafkaEventHandlerStream<String, String, TextEvent> stream = new KafkaEventHandlerStream<>(props,
                new NewTopic("data", 1, (short) 1), new NewTopic("events", 1, (short) 1), Serdes.String(),
                Serdes.String(), eventSerde, (k, ev, agg) -> new TextEvent(ev.getName(),
                        ev.getPayload() == null ? null : agg.getPayload() == null ? ev.getPayload() : agg.getPayload() + ev.getPayload())) {
        };
        try (TopologyTestDriver driver = new TopologyTestDriver(stream.topology(), props)) {
            TestInputTopic<String, TextEvent> in = driver.createInputTopic("events",
                    Serdes.String().serializer(), eventSerde.serializer());
            TestOutputTopic<String, String> out = driver.createOutputTopic("data",
                    Serdes.String().deserializer(), Serdes.String().deserializer());
            in.pipeInput("k1", new TextEvent("CREATE", "a"));
            in.pipeInput("k2", new TextEvent("CREATE", "x"));
            in.pipeInput("k1", new TextEvent("UPDATE", "b"));
            // Of this nameless event, the payload-less UPDATE and the lowercase delete, only one
            // record reaches the output: a null value for k1.
            in.pipeInput("k1", new TextEvent(null, "z"));
            in.pipeInput("k1", new TextEvent("UPDATE", null));
            in.pipeInput("k1", new TextEvent("delete", null));
            // SKIP is still folded, as the final "xyz" shows, but writes no record of its own.
            in.pipeInput("k2", new TextEvent("SKIP", "y"));
            in.pipeInput("k2", new TextEvent("UPDATE", "z"));
            assertEquals(List.of(KeyValue.pair("k1", "a"), KeyValue.pair("k2", "x"), KeyValue.pair("k1", "ab"),
                    KeyValue.pair("k1", null), KeyValue.pair("k2", "xyz")), out.readKeyValuesToList());
        }
    }

    private static byte[] write(Object o) {
        try {
            return MAPPER.writeValueAsBytes(o);
        } catch (Exception e) {
            // Serde lambdas cannot throw checked exceptions, so Jackson failures are wrapped.
            throw new IllegalStateException(e);
        }
    }

    private static TextEvent read(byte[] b) {
        try {
            return b == null ? null : MAPPER.readValue(b, TextEvent.class);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
