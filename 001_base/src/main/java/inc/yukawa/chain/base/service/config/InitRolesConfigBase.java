/*
 * Empty abstract class marked deprecated, with no members or behavior.
 */
package inc.yukawa.chain.base.service.config;

@Deprecated
public abstract class InitRolesConfigBase {
}
