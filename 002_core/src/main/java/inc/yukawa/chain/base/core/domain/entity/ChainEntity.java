package inc.yukawa.chain.base.core.domain.entity;

import io.swagger.annotations.ApiModel;

/**
 * This interface specifies the needed column structure for all entities within the chain system.
 */
@ApiModel
public interface ChainEntity extends Keyed<String> {

    /**
     * The full key. key() below uses only its id.
     */
    ChainKey getKey();

    /**
     * only the id of the {@link ChainKey} is used as key; null if there is no key
     */
    @Override
    default String key() {
        return getKey() != null ? getKey().getId() : null;
    }
}
