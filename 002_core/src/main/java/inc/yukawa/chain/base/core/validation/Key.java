package inc.yukawa.chain.base.core.validation;

/**
 * Validation group of the key fields of an entity.
 */
public interface Key {
}
