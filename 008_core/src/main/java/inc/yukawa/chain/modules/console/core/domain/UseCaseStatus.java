package inc.yukawa.chain.modules.console.core.domain;

/**
 * <p>UseCaseStatus enum.  </p>
 */
public enum UseCaseStatus {
    /** Constant <code>STARTED</code> */
    STARTED,
    /** Constant <code>ENDED</code> */
    ENDED,
    /** Constant <code>ERROR</code> */
    ERROR,
    /** Constant <code>CANCELED</code> */
    CANCELED,
    /** Constant <code>TIMEOUT</code> */
    TIMEOUT
}
