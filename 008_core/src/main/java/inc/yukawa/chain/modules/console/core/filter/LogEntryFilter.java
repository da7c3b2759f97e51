/*
 * Holds criteria on the log entries of a use case, sent as the entryFilter of a use case filter.
 * Names and other texts are single strings, levels and types are enum lists, data is a plain
 * string, and errorFilter nests criteria on the entry's error. Every field starts null; the
 * console test sets only the ones it needs, and unset fields exclude nothing there.
 */
package inc.yukawa.chain.modules.console.core.filter;

import inc.yukawa.chain.modules.console.core.domain.LogEntryType;
import inc.yukawa.chain.modules.console.core.domain.LogLevel;

import java.io.Serializable;
import java.util.List;

import javax.validation.constraints.NotNull;
import javax.xml.bind.annotation.XmlType;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * <p>Criteria on the log entries (the steps) of a use case.</p>
 */
@XmlType(name = "LogEntryFilter")
@JsonIgnoreProperties(ignoreUnknown = true)
public class LogEntryFilter implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The not-null rule is checked only when validation runs with the Id group; the console data
     * and error lookups send nothing but ids.
     */
    @NotNull(groups = Id.class)
    private List<String> ids;
    /**
     * Matches part of a step name: parcel finds the step Ship parcel in the console test.
     */
    private String name;
    private String transaction;
    /**
     * Searched in steps.message while step searching is on, per the read DAO test.
     */
    private String message;
    private String endpoint;
    /**
     * Lists allow several levels or types, unlike the single type string of a log entry.
     */
    private List<LogLevel> levels;
    private List<LogEntryType> types;
    private String requestUri;
    private String thread;
    private String username;
    private String appId;
    private String appName;
    /**
     * A string here, while a log entry holds its data as a LogData object.
     */
    private String data;
    /**
     * Nested criteria; the console test matches the error class name through it.
     */
    private LogErrorFilter errorFilter;

    public List<String> getIds() {
        return ids;
    }

    public void setIds(final List<String> ids) {
        this.ids = ids;
    }

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public String getTransaction() {
        return transaction;
    }

    public void setTransaction(final String transaction) {
        this.transaction = transaction;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(final String message) {
        this.message = message;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(final String endpoint) {
        this.endpoint = endpoint;
    }

    public List<LogLevel> getLevels() {
        return levels;
    }

    public void setLevels(final List<LogLevel> levels) {
        this.levels = levels;
    }

    public List<LogEntryType> getTypes() {
        return types;
    }

    public void setTypes(final List<LogEntryType> types) {
        this.types = types;
    }

    public String getRequestUri() {
        return requestUri;
    }

    public void setRequestUri(final String requestUri) {
        this.requestUri = requestUri;
    }

    public String getThread() {
        return thread;
    }

    public void setThread(final String thread) {
        this.thread = thread;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(final String username) {
        this.username = username;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(final String appId) {
        this.appId = appId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(final String appName) {
        this.appName = appName;
    }

    public String getData() {
        return data;
    }

    public void setData(final String data) {
        this.data = data;
    }

    public LogErrorFilter getErrorFilter() {
        return errorFilter;
    }

    public void setErrorFilter(final LogErrorFilter errorFilter) {
        this.errorFilter = errorFilter;
    }

    /**
     * Lists every criterion, nulls included, and appends the nested filter through its own
     * toString.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("LogEntryFilter{");
        sb.append("ids=").append(ids);
        sb.append(", name=").append(name);
        sb.append(", transaction=").append(transaction);
        sb.append(", message=").append(message);
        sb.append(", endpoint=").append(endpoint);
        sb.append(", levels=").append(levels);
        sb.append(", types=").append(types);
        sb.append(", requestUri=").append(requestUri);
        sb.append(", thread=").append(thread);
        sb.append(", username=").append(username);
        sb.append(", appId=").append(appId);
        sb.append(", appName=").append(appName);
        sb.append(", data=").append(data);
        sb.append(", errorFilter=").append(errorFilter);
        sb.append('}');
        return sb.toString();
    }
}
