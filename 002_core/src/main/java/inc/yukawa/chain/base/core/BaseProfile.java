package inc.yukawa.chain.base.core;

/**
 * Spring profile names; modules add their own.
 */
public interface BaseProfile {
}
