/*
 * Produces string keys by incrementing a shared distributed counter and wrapping the new value in
 * an optional prefix and suffix.
 */
package inc.yukawa.chain.kafka.sequence;

import com.google.common.base.Strings;

import org.apache.curator.framework.recipes.atomic.AtomicValue;
import org.apache.curator.framework.recipes.atomic.DistributedAtomicNumber;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KeySequence {

    private static final Logger LOG = LoggerFactory.getLogger(KeySequence.class);

    /**
     * Empty by default; the three-argument constructor may set them to null, which nextKey treats
     * as empty.
     */
    protected String prefix = "";
    protected String suffix = "";

    protected DistributedAtomicNumber<?> sequence;

    public KeySequence(DistributedAtomicNumber<?> sequence) {
        this.sequence = sequence;
    }

    public KeySequence(DistributedAtomicNumber<?> sequence, String prefix, String suffix) {
        this.sequence = sequence;
        this.prefix = prefix;
        this.suffix = suffix;
    }

    public String nextKey() {
        // For example, prefix "ORD-", suffix null and a new counter value of 42 give "ORD-42".
        return Strings.nullToEmpty(prefix) + nextId(sequence).toString() + Strings.nullToEmpty(suffix);
    }

    protected Object nextId(DistributedAtomicNumber<?> sequence) {
        try {
            AtomicValue<?> increment = sequence.increment();
            // The increment can report no success after its optimistic retries, and postValue is
            // only used when it succeeds.
            if (increment.succeeded()) {
                return increment.postValue();
            }
            throw new IllegalStateException(
                    "Unable to generate next ID, tried " + increment.getStats().getOptimisticTries() + " times");
        } catch (Exception e) {
            // The catch also wraps the IllegalStateException thrown above, so callers always get
            // an IllegalStateException.
            LOG.error("Failed to generate next ID: ", e);
            throw new IllegalStateException(e);
        }
    }

}
