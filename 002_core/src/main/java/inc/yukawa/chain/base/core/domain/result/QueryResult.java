package inc.yukawa.chain.base.core.domain.result;

import java.io.Serializable;
import java.util.List;

/**
 * One page of a query: the items found and the total count of all matches.
 *
 * @param <V> type of the items
 */
@SuppressWarnings("serial")
public class QueryResult<V> implements Serializable {

    private List<V> items;
    private Long total;

    public QueryResult() {
    }

    public QueryResult(final List<V> items, final Long total) {
        this.items = items;
        this.total = total;
    }

    public List<V> getItems() {
        return items;
    }

    public void setItems(final List<V> items) {
        this.items = items;
    }

    public Long getTotal() {
        return total;
    }

    public void setTotal(final Long total) {
        this.total = total;
    }
}
