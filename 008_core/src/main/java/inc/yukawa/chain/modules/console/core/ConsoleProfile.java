package inc.yukawa.chain.modules.console.core;

import inc.yukawa.chain.base.core.BaseProfile;

/**
 * <p>ConsoleProfile class.  </p>
 */
public interface ConsoleProfile extends BaseProfile {

    /**
     * <p>USECASE_ASPECT</p>
     */
    String USECASE_ASPECT = "usecase-aspect";
}
