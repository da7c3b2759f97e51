package inc.yukawa.chain.base.core.domain.custom;

import java.io.Serializable;

/**
 * A custom field of a {@link Customized} entity.
 */
@SuppressWarnings("serial")
public class CustomField implements Serializable {
}
