package inc.yukawa.chain.base.core.domain.custom;

import io.swagger.annotations.ApiModel;

import java.util.List;

/**
 * This interface represents the information whether an entity allows to have custom fields.
 */
@ApiModel
public interface Customized {
    /**
     * The entity's custom fields. setCustomFields replaces the whole list.
     */
    List<CustomField> getCustomFields();

    void setCustomFields(List<CustomField> customFields);
}
