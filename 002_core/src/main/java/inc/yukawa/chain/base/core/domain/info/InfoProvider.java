package inc.yukawa.chain.base.core.domain.info;

/**
 * Base of the entities that provide {@link Info}.
 */
public abstract class InfoProvider {
}
