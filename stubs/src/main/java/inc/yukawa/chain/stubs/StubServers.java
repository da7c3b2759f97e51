/*
 * Starts, in one JVM, the servers the console needs: Kafka with its ZooKeeper (spring-kafka-test's
 * embedded broker), one Elasticsearch 7.10.2 node (codelibs' cluster runner) and ElasticSink, the
 * stand-in for Kafka Connect's Elasticsearch sink.
 */
package inc.yukawa.chain.stubs;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.codelibs.elasticsearch.runner.ElasticsearchClusterRunner;
import org.elasticsearch.http.HttpServerTransport;
import org.springframework.kafka.test.EmbeddedKafkaBroker;

/**
 * Kafka, ZooKeeper, Elasticsearch and the sink, all on localhost, started together and closed together.
 * main() runs them until Ctrl-C, with the settings -Dkafka.port (9092), -Delastic.port (9200),
 * -Delastic.data (a new temporary folder) and -Dsink.topics (console.usecases, comma-separated).
 */
public class StubServers implements AutoCloseable {

    private final EmbeddedKafkaBroker kafka;
    private final ElasticsearchClusterRunner elastic;
    private final ElasticSink sink;

    private StubServers(EmbeddedKafkaBroker kafka, ElasticsearchClusterRunner elastic, ElasticSink sink) {
        this.kafka = kafka;
        this.elastic = elastic;
        this.sink = sink;
    }

    public static void main(String[] args) throws IOException {
        String data = System.getProperty("elastic.data");
        StubServers servers = start(Integer.getInteger("kafka.port", 9092), Integer.getInteger("elastic.port", 9200),
                data != null ? Path.of(data) : Files.createTempDirectory("es-data"),
                List.of(System.getProperty("sink.topics", "console.usecases").split(",")));
        Runtime.getRuntime().addShutdownHook(new Thread(servers::close));
        System.out.println("Kafka " + servers.getKafkaBootstrap() + ", ZooKeeper " + servers.getZookeeperConnect()
                + ", Elasticsearch http://localhost:" + servers.getElasticPort() + " - Ctrl-C stops them");
    }

    /**
     * Starts the servers; a port of 0 takes a free port.
     *
     * @param kafkaPort   Kafka's port
     * @param elasticPort Elasticsearch's HTTP port
     * @param elasticData the folder for Elasticsearch's data
     * @param sinkTopics  the topics that the sink copies into the indices of the same names
     * @return the running servers
     */
    public static StubServers start(int kafkaPort, int elasticPort, Path elasticData, List<String> sinkTopics) {
        // Elasticsearch needs log4j-core as Log4j's backend, also where Boot's log4j-to-slf4j is on the classpath
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.core.impl.Log4jContextFactory");
        // Elasticsearch's own assertions fail on cgroup v2 machines where a test runs with -ea
        StubServers.class.getClassLoader().setPackageAssertionStatus("org.elasticsearch", false);
        EmbeddedKafkaBroker kafka = new EmbeddedKafkaBroker(1, false, 1, sinkTopics.toArray(String[]::new))
                .kafkaPorts(kafkaPort);
        kafka.afterPropertiesSet();
        ElasticsearchClusterRunner elastic = new ElasticsearchClusterRunner();
        elastic.onBuild((number, settings) -> settings.put("http.port", elasticPort)
                        .put("network.host", "localhost").put("discovery.type", "single-node"))
                .build(ElasticsearchClusterRunner.newConfigs().basePath(elasticData.toString()).numOfNode(1)
                        .disableESLogger());
        elastic.ensureYellow();
        return new StubServers(kafka, elastic, new ElasticSink(kafka.getBrokersAsString(), sinkTopics, elastic.client()));
    }

    public String getKafkaBootstrap() {
        return kafka.getBrokersAsString();
    }

    public String getZookeeperConnect() {
        return kafka.getZookeeperConnectionString();
    }

    public int getElasticPort() {
        return elastic.node().injector().getInstance(HttpServerTransport.class).boundAddress().publishAddress().getPort();
    }

    @Override
    public void close() {
        sink.close();
        try {
            elastic.close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        kafka.destroy();
    }
}
