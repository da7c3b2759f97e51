package inc.yukawa.chain.base.core.validation;

import javax.validation.groups.Default;

/**
 * To be used for validation on creation of an enitity.
 * <p>
 * Also see {@link Update}.
 */
public interface Create extends Default {
}
