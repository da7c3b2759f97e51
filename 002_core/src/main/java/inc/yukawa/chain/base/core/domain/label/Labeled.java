/*
 * Contract for objects that carry a replaceable collection of Label values.
 */
package inc.yukawa.chain.base.core.domain.label;

import java.util.Collection;

public interface Labeled {

    Collection<Label> getLabels();

    void setLabels(Collection<Label> labels);
}
