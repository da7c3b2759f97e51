package inc.yukawa.chain.modules.console.core;

/**
 * <p>ConsoleCode class.  </p>
 */
public interface ConsoleCode {
    /**
     * <p>MODULE_REG</p>
     */
    String MODULE_REG = "console";
    /**
     * <p>Version</p>
     */
    String CONSOLE_VERSION = "2.0.6";
    /**
     * <p>STORE_USECASE</p>
     */
    String STORE_USECASE = "usecases";
    /**
     * <p>STORE_PAYLOAD</p>
     */
    String STORE_PAYLOAD = "payload";
    /**
     * <p>STORE_ERRORS</p>
     */
    String STORE_ERRORS = "errors";
    /**
     * <p>ASPECT_NAMES</p>
     */
    @Deprecated
    String[] ASPECT_NAMES = {"module", "usecase"};
}
