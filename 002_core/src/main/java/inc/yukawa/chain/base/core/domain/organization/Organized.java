package inc.yukawa.chain.base.core.domain.organization;

import io.swagger.annotations.ApiModel;

/**
 * This interface represents the information about what organization this resource belongs to.
 */
@ApiModel
public interface Organized {
    /**
     * Only the organization's id is stored here, not the organization itself.
     */
    String getOrgId();

    void setOrgId(String orgId);
}
