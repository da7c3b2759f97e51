/*
 * Contract for objects that expose a single key of type K.
 */
package inc.yukawa.chain.base.core.domain.entity;

public interface Keyed<K> {
    K key();
}
