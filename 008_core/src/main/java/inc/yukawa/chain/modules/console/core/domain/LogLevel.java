package inc.yukawa.chain.modules.console.core.domain;

/**
 * <p>LogLevel enum.  </p>
 */
public enum LogLevel {
    /** Constant <code>DEBUG</code> */
    DEBUG,
    /** Constant <code>INFO</code> */
    INFO,
    /** Constant <code>WARN</code> */
    WARN,
    /** Constant <code>ERROR</code> */
    ERROR
}
