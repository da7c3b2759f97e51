/*
 * Runs a demo against a live Kafka broker and ZooKeeper. It creates fresh events and data topics
 * and starts a KafkaEventHandlerStream that folds each event on the events topic into the current
 * item on the data topic. It then produces eight events for two keys and prints the data-topic
 * records it reads back. fold picks each new item state from the event name, and ItemEvent and
 * Item are the JSON shapes on both topics. Everything lives only inside main, which stops the
 * stream and closes ZooKeeper at the end.
 */
package inc.yukawa.chain.examples.events;

import static inc.yukawa.chain.base.core.event.ChainEvent.*;

import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import inc.yukawa.chain.base.core.domain.label.Label;
import inc.yukawa.chain.base.core.event.ChainEventBean;
import inc.yukawa.chain.kafka.event.KafkaEventHandlerStream;
import inc.yukawa.chain.kafka.sequence.KeySequence;
import inc.yukawa.chain.kafka.util.MergingBeanUtilsBean;
import inc.yukawa.chain.kafka.util.MergingBeanUtilsBean.Strategy;

import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.framework.recipes.atomic.DistributedAtomicLong;
import org.apache.curator.retry.RetryOneTime;
import org.apache.kafka.clients.admin.Admin;
import org.apache.kafka.clients.admin.NewTopic;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.serialization.Serdes;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.apache.kafka.common.serialization.StringSerializer;
import org.springframework.kafka.support.serializer.JsonSerde;

/**
 * Folds item events into items with KafkaEventHandlerStream on the broker of stubs/ (-Dkafka.bootstrap,
 * localhost:9092 by default), item keys from a KeySequence on its ZooKeeper (-Dzookeeper.connect).
 */
public class EventsExample {

    /**
     * NON_NULL keeps nulls out of the JSON, so a partial payload such as item(null, ...) carries
     * no name at all; unknown properties are ignored when reading.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper().setSerializationInclusion(Include.NON_NULL)
            .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
    /**
     * Base-36 millisecond time goes into the topic names, the Streams application id and the
     * consumer group, so each run starts with empty topics and fresh offsets.
     */
    private static final String RUN = Long.toString(System.currentTimeMillis(), 36);
    private static final NewTopic EVENTS = new NewTopic("items.events." + RUN, 1, (short) 1);

    public static void main(String[] args) throws Exception {
        String bootstrap = System.getProperty("kafka.bootstrap", "localhost:9092");
        var data = new NewTopic("items." + RUN, 1, (short) 1);
        try (var admin = Admin.create(Map.of("bootstrap.servers", bootstrap))) {
            // Waits until both topics exist before the stream or the producer uses them; one
            // partition with replication factor 1 suits a single broker.
            admin.createTopics(List.of(EVENTS, data)).all().get();
        }
        Properties props = new Properties();
        props.put("bootstrap.servers", bootstrap);
        props.put("application.id", "items-example-" + RUN);
        props.put("state.dir", Files.createTempDirectory("kafka-streams").toString());
        props.put("cache.max.bytes.buffering", 0); // each update goes on to the data topic at once
        // The same event serde feeds the stream and, through its serializer, the producer below,
        // so both write and read the same JSON form.
        var eventSerde = new JsonSerde<>(ItemEvent.class, MAPPER).noTypeInfo();
        var stream = new KafkaEventHandlerStream<String, Item, ItemEvent>(props, data, EVENTS, Serdes.String(),
                new JsonSerde<>(Item.class, MAPPER).noTypeInfo(), eventSerde, EventsExample::fold) {
        };
        stream.start();

        var zk = CuratorFrameworkFactory.newClient(System.getProperty("zookeeper.connect"), new RetryOneTime(100));
        zk.start();
        var keys = new KeySequence(new DistributedAtomicLong(zk, "/examples/items", new RetryOneTime(100)), "item-", "");
        String box = keys.nextKey();
        String bag = keys.nextKey();
        var sent = List.of(
                event(box, CREATE, item("box", new Label("fragile", "l1"))),
                event(box, COLLECTION_APPEND, item(null, new Label("heavy", "l2"))),
                event(box, COLLECTION_UPDATE, item(null, new Label("glass", "l1"))),
                event(box, COLLECTION_PUT, item(null, new Label("very heavy", "l2"), new Label("urgent", "l3"))),
                event(box, COLLECTION_REMOVE, item(null, new Label(null, "l1"))),
                event(box, MERGE, item("crate")),
                event(bag, CREATE, item("bag")),
                event(bag, DELETE, null));
        try (var producer = new KafkaProducer<>(Map.of("bootstrap.servers", bootstrap), new StringSerializer(),
                eventSerde.serializer())) {
            for (var record : sent) {
                producer.send(record);
                System.out.println("sent " + record.key() + " " + MAPPER.writeValueAsString(record.value()));
            }
        }
        try (var consumer = new KafkaConsumer<>(Map.of("bootstrap.servers", bootstrap, "group.id", RUN,
                "auto.offset.reset", "earliest"), new StringDeserializer(), new StringDeserializer())) {
            consumer.subscribe(List.of(data.name()));
            long end = System.currentTimeMillis() + 60_000;
            // Reads until as many data records have arrived as events were sent (eight, expecting
            // one update per event) or until 60 seconds pass; got counts across polls.
            for (int got = 0; got < sent.size() && System.currentTimeMillis() < end; ) {
                for (var record : consumer.poll(Duration.ofSeconds(1))) {
                    got++;
                    // The bag's DELETE shows up here with a null value, the tombstone.
                    System.out.println(data.name() + " got " + record.key() + " " + record.value());
                }
            }
        }
        stream.stop();
        zk.close();
    }

    /**
     * CREATE starts the item, DELETE drops it (the data topic gets a null value, a tombstone), MERGE
     * and COLLECTION_X merge the payload into it with the strategy UPDATE and X.
     */
    static ItemEvent fold(Object key, ItemEvent event, ItemEvent item) {
        // Example: the box CREATE becomes the item as is; COLLECTION_PUT later merges its labels
        // into that item's payload with Strategy.PUT, and MERGE merges the name "crate" with
        // Strategy.UPDATE.
        switch (event.getName()) {
        case CREATE:
            return event;
        case DELETE:
            return null;
        default:
            try {
                // The strategy is the event name without its COLLECTION_ prefix, so
                // COLLECTION_APPEND gives APPEND; a name with no such constant makes valueOf throw
                // IllegalArgumentException.
                new MergingBeanUtilsBean(MERGE.equals(event.getName()) ? Strategy.UPDATE
                        : Strategy.valueOf(event.getName().replace("COLLECTION_", "")))
                        .copyProperties(item.getPayload(), event.getPayload());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            // copyProperties changed the stored payload in place; setting the item's name to the
            // event's name lets the data topic show which event produced each state.
            item.setName(event.getName());
            return item;
        }
    }

    static ProducerRecord<String, ItemEvent> event(String key, String name, Item payload) {
        return new ProducerRecord<>(EVENTS.name(), key, new ItemEvent(name, payload));
    }

    /**
     * Copying into an ArrayList keeps the label list changeable, which List.of alone would not be.
     */
    static Item item(String name, Label... labels) {
        Item item = new Item();
        item.setName(name);
        item.setLabels(new ArrayList<>(List.of(labels)));
        return item;
    }

    public static class ItemEvent extends ChainEventBean<Item> {
        /**
         * Jackson needs this no-argument constructor to read events back from JSON.
         */
        public ItemEvent() {
        }

        ItemEvent(String name, Item payload) {
            super("examples", name, payload);
        }
    }

    /**
     * Plain bean that Jackson and the merge both reach through its getters and setters.
     */
    public static class Item {
        private String name;
        private List<Label> labels;

        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public List<Label> getLabels() { return labels; }
        public void setLabels(List<Label> labels) { this.labels = labels; }
    }
}
