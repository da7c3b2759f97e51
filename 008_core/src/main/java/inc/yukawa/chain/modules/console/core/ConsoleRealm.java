package inc.yukawa.chain.modules.console.core;

import inc.yukawa.chain.base.core.BaseRealm;

/**
 * <p>ConsoleRealm class.  </p>
 */
public interface ConsoleRealm extends BaseRealm {

    /**
     * <p>ROLE_CONSOLE_ADMIN</p>
     */
    String ROLE_CONSOLE_ADMIN = "ROLE_CONSOLE_ADMIN";
}
