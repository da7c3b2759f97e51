package inc.yukawa.chain.base.core.domain.access;

import java.io.Serializable;

/**
 * The owner of an {@link Owned} entity.
 */
@SuppressWarnings("serial")
public class Owner implements Serializable {
}
