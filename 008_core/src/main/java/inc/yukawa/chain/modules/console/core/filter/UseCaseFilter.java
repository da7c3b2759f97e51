package inc.yukawa.chain.modules.console.core.filter;

import inc.yukawa.chain.base.core.domain.range.DateRange;
import inc.yukawa.chain.base.core.filter.TableFilter;
import inc.yukawa.chain.modules.console.core.domain.UseCaseStatus;

import java.io.Serializable;
import java.util.List;

import javax.validation.constraints.NotNull;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * <p>UseCaseFilter class.  </p>
 *
 */
@XmlRootElement(name = "usecase-filter")
@XmlType(name = "UseCaseFilter")
@JsonIgnoreProperties(ignoreUnknown = true)
public class UseCaseFilter extends TableFilter implements Serializable {

    /** Constant <code>serialVersionUID=1343415178894840617L</code> */
    private static final long serialVersionUID = 1343415178894840617L;

    @NotNull(groups = Id.class)
    private List<String> useCaseIds;
    /**
     * Every criterion below may be null; the filter stores them without defaults.
     */
    private String parentUseCaseId;
    private String name;
    private DateRange start;
    private DateRange end;
    private List<UseCaseStatus> statuses;
    /**
     * Java serialization of this filter also serializes the nested LogEntryFilter and the
     * DateRange fields, so those types must stay serializable.
     */
    private LogEntryFilter entryFilter;
    /**
     * Boxed Booleans allow null as well as true and false. Readers must test for null before
     * unboxing, or a NullPointerException follows.
     */
    private Boolean loadSteps;
    private Boolean searchSteps;


    /**
     * <p>Getter for the field <code>useCaseIds</code>.</p>
     *
     * @return a {@link java.util.List} object.
     */
    public List<String> getUseCaseIds() {
        return useCaseIds;
    }

    /**
     * <p>Setter for the field <code>useCaseIds</code>.</p>
     *
     * @param useCaseIds a {@link java.util.List} object.
     */
    public void setUseCaseIds(List<String> useCaseIds) {
        // Stores the caller's list itself, not a copy.
        this.useCaseIds = useCaseIds;
    }

    /**
     * <p>Getter for the field <code>parentUseCaseId</code>.</p>
     *
     * @return a {@link java.lang.String} object.
     */
    public String getParentUseCaseId() {
        return parentUseCaseId;
    }

    /**
     * <p>Setter for the field <code>parentUseCaseId</code>.</p>
     *
     * @param parentUseCaseId a {@link java.lang.String} object.
     */
    public void setParentUseCaseId(String parentUseCaseId) {
        this.parentUseCaseId = parentUseCaseId;
    }

    /**
     * <p>Getter for the field <code>name</code>.</p>
     *
     * @return a {@link java.lang.String} object.
     */
    public String getName() {
        return name;
    }

    /**
     * <p>Setter for the field <code>name</code>.</p>
     *
     * @param name a {@link java.lang.String} object.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * <p>Getter for the field <code>start</code>.</p>
     *
     * @return a {@link inc.yukawa.chain.base.core.domain.range.DateRange} object.
     */
    public DateRange getStart() {
        return start;
    }

    /**
     * <p>Setter for the field <code>start</code>.</p>
     *
     * @param start a {@link inc.yukawa.chain.base.core.domain.range.DateRange} object.
     */
    public void setStart(DateRange start) {
        this.start = start;
    }

    /**
     * <p>Getter for the field <code>end</code>.</p>
     *
     * @return a {@link inc.yukawa.chain.base.core.domain.range.DateRange} object.
     */
    public DateRange getEnd() {
        return end;
    }

    /**
     * <p>Setter for the field <code>end</code>.</p>
     *
     * @param end a {@link inc.yukawa.chain.base.core.domain.range.DateRange} object.
     */
    public void setEnd(DateRange end) {
        this.end = end;
    }

    /**
     * <p>Getter for the field <code>statuses</code>.</p>
     *
     * @return a {@link java.util.List} object.
     */
    public List<UseCaseStatus> getStatuses() {
        return statuses;
    }

    /**
     * <p>Setter for the field <code>statuses</code>.</p>
     *
     * @param statuses a {@link java.util.List} object.
     */
    public void setStatuses(List<UseCaseStatus> statuses) {
        this.statuses = statuses;
    }

    /**
     * <p>Getter for the field <code>entryFilter</code>.</p>
     *
     * @return a {@link inc.yukawa.chain.modules.console.core.filter.LogEntryFilter} object.
     */
    public LogEntryFilter getEntryFilter() {
        return entryFilter;
    }

    /**
     * <p>Setter for the field <code>entryFilter</code>.</p>
     *
     * @param entryFilter a {@link inc.yukawa.chain.modules.console.core.filter.LogEntryFilter} object.
     */
    public void setEntryFilter(LogEntryFilter entryFilter) {
        this.entryFilter = entryFilter;
    }

    /**
     * <p>Getter for the field <code>loadSteps</code>.</p>
     *
     * @return a {@link java.lang.Boolean} object.
     */
    public Boolean getLoadSteps() {
        return loadSteps;
    }

    /**
     * <p>Setter for the field <code>loadSteps</code>.</p>
     *
     * @param loadSteps a {@link java.lang.Boolean} object.
     */
    public void setLoadSteps(Boolean loadSteps) {
        this.loadSteps = loadSteps;
    }

    /**
     * <p>Getter for the field <code>searchSteps</code>.</p>
     *
     * @return a {@link java.lang.Boolean} object.
     */
    public Boolean getSearchSteps() {
        return searchSteps;
    }

    /**
     * <p>Setter for the field <code>searchSteps</code>.</p>
     *
     * @param searchSteps a {@link java.lang.Boolean} object.
     */
    public void setSearchSteps(Boolean searchSteps) {
        this.searchSteps = searchSteps;
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        // Unlike UseCase, every field is printed, null ones included, so the output shape stays
        // fixed.
        final StringBuilder sb = new StringBuilder("UseCaseFilter{");
        sb.append("useCaseIds=").append(useCaseIds);
        // A null parent id or name prints as 'null' in quotes, which reads the same as the string
        // null.
        sb.append(", parentUseCaseId='").append(parentUseCaseId).append('\'');
        sb.append(", name='").append(name).append('\'');
        sb.append(", start=").append(start);
        sb.append(", end=").append(end);
        sb.append(", statuses=").append(statuses);
        sb.append(", entryFilter=").append(entryFilter);
        sb.append(", loadSteps=").append(loadSteps);
        sb.append(", searchSteps=").append(searchSteps);
        sb.append('}');
        return sb.toString();
    }
}
