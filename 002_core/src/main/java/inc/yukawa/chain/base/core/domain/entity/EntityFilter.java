package inc.yukawa.chain.base.core.domain.entity;

/**
 * Marks the filters that select entities.
 */
public interface EntityFilter {
}
