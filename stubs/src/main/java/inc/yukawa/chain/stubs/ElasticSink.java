/*
 * Stands in for Kafka Connect's Elasticsearch sink: copies each record of the listed topics into the
 * Elasticsearch index named like its topic (key = document id, JSON value = document source) and
 * deletes the document on a tombstone.
 */
package inc.yukawa.chain.stubs;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.apache.kafka.clients.consumer.ConsumerConfig;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.elasticsearch.action.delete.DeleteRequest;
import org.elasticsearch.action.index.IndexRequest;
import org.elasticsearch.action.support.WriteRequest.RefreshPolicy;
import org.elasticsearch.client.Client;
import org.elasticsearch.common.xcontent.XContentType;

/**
 * A Kafka consumer on its own thread that writes each record to Elasticsearch with an immediate refresh.
 */
public class ElasticSink implements AutoCloseable {

    private final KafkaConsumer<String, String> consumer;
    private final Client client;
    private final Thread thread = new Thread(this::run, "elastic-sink");
    private volatile boolean running = true;

    public ElasticSink(String kafkaBootstrap, List<String> topics, Client client) {
        this.consumer = new KafkaConsumer<>(Map.of(ConsumerConfig.BOOTSTRAP_SERVERS_CONFIG, kafkaBootstrap,
                ConsumerConfig.GROUP_ID_CONFIG, "elastic-sink", ConsumerConfig.AUTO_OFFSET_RESET_CONFIG, "earliest"),
                new StringDeserializer(), new StringDeserializer());
        this.client = client;
        consumer.subscribe(topics);
        thread.start();
    }

    private void run() {
        while (running) {
            for (ConsumerRecord<String, String> record : consumer.poll(Duration.ofMillis(100))) {
                try {
                    write(record);
                } catch (RuntimeException e) {
                    System.err.println("elastic-sink: " + record.topic() + "/" + record.key() + ": " + e);
                }
            }
        }
        consumer.close();
    }

    private void write(ConsumerRecord<String, String> record) {
        if (record.value() == null) {
            client.delete(new DeleteRequest(record.topic(), record.key()).setRefreshPolicy(RefreshPolicy.IMMEDIATE))
                    .actionGet();
        } else {
            client.index(new IndexRequest(record.topic()).id(record.key()).source(record.value(), XContentType.JSON)
                    .setRefreshPolicy(RefreshPolicy.IMMEDIATE)).actionGet();
        }
    }

    @Override
    public void close() {
        running = false;
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
