package inc.yukawa.chain.base.core.domain.change;

import java.io.Serializable;

/**
 * A change of an entity, as recorded by {@link Changed} and {@link Created}.
 */
@SuppressWarnings("serial")
public class Change implements Serializable {
}
