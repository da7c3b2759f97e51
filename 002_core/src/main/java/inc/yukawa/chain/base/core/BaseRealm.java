package inc.yukawa.chain.base.core;

/**
 * Role names; modules add their own.
 */
public interface BaseRealm {
}
