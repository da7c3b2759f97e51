/*
 * Starts an in-process ZooKeeper server, counts keys on a Curator DistributedAtomicLong under the
 * node /seq, and checks the prefixed numbering and the failure once the client is closed.
 */
package inc.yukawa.chain.kafka.sequence;

import java.util.Map;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.framework.recipes.atomic.DistributedAtomicLong;
import org.apache.curator.retry.RetryOneTime;
import org.apache.curator.test.InstanceSpec;
import org.apache.curator.test.TestingServer;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class KeySequenceTest {

    @Test
    void countsKeysOnZooKeeperAndFailsWhenClosed() throws Exception {
        // free port, bound to localhost only
        try (TestingServer zk = new TestingServer(new InstanceSpec(null, -1, -1, -1, true, -1, -1, -1,
                Map.of("clientPortAddress", "127.0.0.1")), true)) {
            // The client and the counter each retry a failed operation once, after 100 ms.
            CuratorFramework client = CuratorFrameworkFactory.newClient(zk.getConnectString(), new RetryOneTime(100));
            client.start();
            KeySequence keys = new KeySequence(new DistributedAtomicLong(client, "/seq", new RetryOneTime(100)), "A-", null);
            // The node is new on a fresh server, so the counter starts at zero and the first
            // increment yields 1.
            assertEquals("A-1", keys.nextKey());
            assertEquals("A-2", keys.nextKey());
            client.close();
            // With the client closed, the next key must fail with IllegalStateException.
            assertThrows(IllegalStateException.class, keys::nextKey);
        }
    }
}
