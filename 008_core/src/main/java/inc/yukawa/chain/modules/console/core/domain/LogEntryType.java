package inc.yukawa.chain.modules.console.core.domain;

/**
 * <p>LogEntryType enum.  </p>
 */
public enum LogEntryType {
    /** Constant <code>STEP</code> */
    STEP,
    /** Constant <code>ERROR</code> */
    ERROR,
    /** Constant <code>END</code> */
    END,
    /** Constant <code>MANUAL_END</code> */
    MANUAL_END,
    /** Constant <code>DELETE</code> */
    DELETE
}
