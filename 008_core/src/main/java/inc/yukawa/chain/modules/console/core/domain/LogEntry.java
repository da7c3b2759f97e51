/*
 * Carries one log record of a use case: ids, time, type, level, request and app details, and an
 * optional payload and error. The type is kept as a string, the name of a LogEntryType constant,
 * so any type text binds. Unknown JSON properties are ignored, and the time goes through an
 * Instant adapter for XML.
 */
package inc.yukawa.chain.modules.console.core.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import io.github.threetenjaxb.core.InstantXmlAdapter;

import java.io.Serializable;
import java.time.Instant;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * <p>One log entry of a use case, written to the log-entry topic under its use case id. The type
 * is the name of a {@link LogEntryType}.</p>
 */
@XmlRootElement(name = "entry")
@XmlType(name = "LogEntry")
@JsonIgnoreProperties(ignoreUnknown = true)
public class LogEntry implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Entry id, by which the data and error endpoints look the entry up in the console test.
     */
    private String id;
    /**
     * The console test also uses it as the Kafka record key.
     */
    private String useCaseId;
    private String parentUseCaseId;
    private String useCase;
    private String name;
    /**
     * The aggregator takes the use case start from the first entry's time and the end from an END
     * entry.
     */
    private Instant time;
    private String type;
    private LogLevel level;
    private String transaction;
    private String message;
    private String endpoint;
    private String requestUri;
    private String thread;
    private String username;
    private String appId;
    private String appName;
    /**
     * Payload and error stay null when the entry has none, as for most steps in the console test.
     */
    private LogData data;
    private LogError error;

    /**
     * Needed by JAXB and JSON binding; type stays null.
     */
    public LogEntry() {
    }

    /**
     * Stores the constant's name; a null type throws NullPointerException.
     */
    public LogEntry(final LogEntryType type) {
        this.type = type.name();
    }

    /**
     * Delegates to the type constructor first, so the same null rule holds.
     */
    public LogEntry(final String useCaseId, final LogEntryType type) {
        this(type);
        this.useCaseId = useCaseId;
    }

    public String getId() {
        return id;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public String getUseCaseId() {
        return useCaseId;
    }

    public void setUseCaseId(final String useCaseId) {
        this.useCaseId = useCaseId;
    }

    public String getParentUseCaseId() {
        return parentUseCaseId;
    }

    public void setParentUseCaseId(final String parentUseCaseId) {
        this.parentUseCaseId = parentUseCaseId;
    }

    public String getUseCase() {
        return useCase;
    }

    public void setUseCase(final String useCase) {
        this.useCase = useCase;
    }

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    /**
     * JAXB has no built-in mapping for Instant, so the adapter writes it as text.
     */
    @XmlJavaTypeAdapter(InstantXmlAdapter.class)
    public Instant getTime() {
        return time;
    }

    public void setTime(final Instant time) {
        this.time = time;
    }

    public String getType() {
        return type;
    }

    /**
     * Any string is accepted, including one that names no LogEntryType constant.
     */
    public void setType(final String type) {
        this.type = type;
    }

    public LogLevel getLevel() {
        return level;
    }

    public void setLevel(final LogLevel level) {
        this.level = level;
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

    public LogData getData() {
        return data;
    }

    public void setData(final LogData data) {
        this.data = data;
    }

    public LogError getError() {
        return error;
    }

    public void setError(final LogError error) {
        this.error = error;
    }

    /**
     * Leaves out payload, error and most detail fields, so logging an entry prints no payload text
     * or stack.
     */
    @Override
    public String toString() {
        return "LogEntry{id='" + id + "', useCaseId='" + useCaseId + "', name='" + name + "', type=" + type
                + ", level=" + level + ", time=" + time + '}';
    }
}
