package inc.yukawa.chain.base.core.validation;

import javax.validation.groups.Default;

/**
 * To be used for validation on updating of an enitity, which in addition is marked by {@link Key}.
 * <p>
 * Also see {@link Create}.
 */
public interface Update extends Default, Key {
}
