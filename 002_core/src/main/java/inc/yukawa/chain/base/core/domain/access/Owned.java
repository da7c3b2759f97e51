package inc.yukawa.chain.base.core.domain.access;

import io.swagger.annotations.ApiModel;

/**
 * This interface represents the information about who owns an entity.
 */
@ApiModel
public interface Owned {
    /**
     * Exposes the entity's owner as a read and write pair, so ownership can be reassigned.
     */
    Owner getOwner();

    void setOwner(Owner owner);
}
