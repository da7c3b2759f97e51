package inc.yukawa.chain.modules.console.core.filter;

/**
 * 
 * <p>Id interface.  </p>
 *
 */
public interface Id {
}
