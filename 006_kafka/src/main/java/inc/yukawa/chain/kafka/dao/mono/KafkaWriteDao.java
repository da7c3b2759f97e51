/*
 * Wraps the producer's asynchronous send in a Mono that emits the written value once the send
 * callback reports success, or fails with the callback's error.
 */
package inc.yukawa.chain.kafka.dao.mono;

import inc.yukawa.chain.base.mono.dao.MonoWriteDao;

import org.apache.kafka.clients.producer.Producer;
import org.apache.kafka.clients.producer.ProducerRecord;

import reactor.core.publisher.Mono;

/**
 * Writes each value to one topic under its key; a null value is written as a tombstone.
 */
public class KafkaWriteDao<K, V> implements MonoWriteDao<K, V> {

    protected final Producer<K, V> producer;
    protected final String topic;

    public KafkaWriteDao(Producer<K, V> producer, String topic) {
        this.producer = producer;
        this.topic = topic;
    }

    @Override
    public Mono<V> put(K key, V value) {
        // Mono.create is lazy, so nothing is sent until subscription and each subscription sends
        // again; with a null value, sink.success completes the Mono empty.
        return Mono.<V>create(sink -> producer.send(new ProducerRecord<>(topic, key, value), (meta, error) -> {
            if (error != null) {
                sink.error(error);
            } else {
                sink.success(value);
            }
        }));
    }
}
