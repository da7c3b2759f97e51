package inc.yukawa.chain.base.core.filter;

import inc.yukawa.chain.base.core.domain.entity.EntityFilter;

import java.io.Serializable;
import java.util.List;

/**
 * Filter of a table query: a free-text keyword, the page (firstResult, maxResults) and the order.
 */
@SuppressWarnings("serial")
public class TableFilter implements EntityFilter, Serializable {

    public static final String ASC = "ASC";
    public static final String DESC = "DESC";

    private String keyword;
    private Integer firstResult;
    private Integer maxResults;
    /**
     * Fields to order by, first one first.
     */
    private List<String> orderBy;
    /**
     * ASC or DESC, for every field of orderBy; ASC when null.
     */
    private String orderDir;

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(final String keyword) {
        this.keyword = keyword;
    }

    public Integer getFirstResult() {
        return firstResult;
    }

    public void setFirstResult(final Integer firstResult) {
        this.firstResult = firstResult;
    }

    public Integer getMaxResults() {
        return maxResults;
    }

    public void setMaxResults(final Integer maxResults) {
        this.maxResults = maxResults;
    }

    public List<String> getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(final List<String> orderBy) {
        this.orderBy = orderBy;
    }

    public String getOrderDir() {
        return orderDir;
    }

    public void setOrderDir(final String orderDir) {
        this.orderDir = orderDir;
    }
}
