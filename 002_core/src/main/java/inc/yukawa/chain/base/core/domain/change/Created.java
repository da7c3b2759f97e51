package inc.yukawa.chain.base.core.domain.change;

/**
 * An entity that records its creation.
 */
public interface Created {
    Change getCreated();

    void setCreated(Change created);
}
