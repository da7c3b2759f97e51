/*
 * Serializable key holding one string id, set by constructor or setter; the no-argument
 * constructor leaves it null.
 */
package inc.yukawa.chain.base.core.domain.entity;

import java.io.Serializable;

/**
 * The key of a {@link ChainEntity}.
 */
@SuppressWarnings("serial")
public class ChainKey implements Serializable {

    private String id;

    public ChainKey() {
    }

    public ChainKey(final String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setId(final String id) {
        this.id = id;
    }
}
