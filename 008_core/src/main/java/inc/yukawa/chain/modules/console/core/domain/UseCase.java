package inc.yukawa.chain.modules.console.core.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import io.github.threetenjaxb.core.InstantXmlAdapter;

import java.io.Serializable;
import java.time.Instant;
import java.util.LinkedList;
import java.util.List;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * <p>UseCase class.  </p>
 *
 */
@XmlRootElement(name = "usecase")
@XmlType(name = "UseCase")
@JsonIgnoreProperties(ignoreUnknown = true)
public class UseCase implements Serializable {

    /** Constant <code>serialVersionUID</code> **/
    private static final long serialVersionUID = 20190823L;

    /**
     * Bean Validation rejects a null, empty or whitespace-only id, but only where a validator
     * runs; the plain setter accepts any value.
     */
    @NotBlank
    private String useCaseId;

    /**
     * May be null; toString then leaves it out.
     */
    private String parentUseCaseId;

    private String name;

    /**
     * Both instants may be null, and toString prints them as null. The getters carry the XML
     * adapter because JAXB has no built-in mapping for Instant.
     */
    private Instant start;

    private Instant end;

    private UseCaseStatus status;

    private String requestUri;

    private String appName;

    private String transaction;

    /**
     * Stays null until setSteps or the first addStep, so getSteps can return null rather than an
     * empty list.
     */
    private List<LogEntry> steps;

    /**
     * <p>Getter for the field <code>useCaseId</code>.</p>
     *
     * @return a {@link java.lang.String} object.
     */
    public String getUseCaseId() {
        return useCaseId;
    }

    /**
     * <p>Setter for the field <code>useCaseId</code>.</p>
     *
     * @param useCaseId a {@link java.lang.String} object.
     */
    public void setUseCaseId(String useCaseId) {
        this.useCaseId = useCaseId;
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
     * @return a {@link java.time.Instant} object.
     */
    @XmlJavaTypeAdapter(InstantXmlAdapter.class)
    public Instant getStart() {
        return start;
    }

    /**
     * <p>Setter for the field <code>start</code>.</p>
     *
     * @param start a {@link java.time.Instant} object.
     */
    public void setStart(Instant start) {
        this.start = start;
    }

    /**
     * <p>Getter for the field <code>end</code>.</p>
     *
     * @return a {@link java.time.Instant} object.
     */
    @XmlJavaTypeAdapter(InstantXmlAdapter.class)
    public Instant getEnd() {
        return end;
    }

    /**
     * <p>Setter for the field <code>end</code>.</p>
     *
     * @param end a {@link java.time.Instant} object.
     */
    public void setEnd(Instant end) {
        this.end = end;
    }

    /**
     * <p>Getter for the field <code>status</code>.</p>
     *
     * @return a {@link inc.yukawa.chain.modules.console.core.domain.UseCaseStatus} object.
     */
    public UseCaseStatus getStatus() {
        return status;
    }

    /**
     * <p>Setter for the field <code>status</code>.</p>
     *
     * @param status a {@link inc.yukawa.chain.modules.console.core.domain.UseCaseStatus} object.
     */
    public void setStatus(UseCaseStatus status) {
        this.status = status;
    }

    /**
     * <p>Getter for the field <code>appName</code>.</p>
     *
     * @return a {@link java.lang.String} object.
     */
    public String getAppName() {
        return appName;
    }

    /**
     * <p>Setter for the field <code>appName</code>.</p>
     *
     * @param appName a {@link java.lang.String} object.
     */
    public void setAppName(String appName) {
        this.appName = appName;
    }

    /**
     * <p>Getter for the field <code>requestUri</code>.</p>
     *
     * @return a {@link java.lang.String} object.
     */
    public String getRequestUri() {
        return requestUri;
    }

    /**
     * <p>Setter for the field <code>requestUri</code>.</p>
     *
     * @param requestUri a {@link java.lang.String} object.
     */
    public void setRequestUri(String requestUri) {
        this.requestUri = requestUri;
    }

    /**
     * <p>Getter for the field <code>transaction</code>.</p>
     *
     * @return a {@link java.lang.String} object.
     */
    public String getTransaction() {
        return transaction;
    }

    /**
     * <p>Setter for the field <code>transaction</code>.</p>
     *
     * @param transaction a {@link java.lang.String} object.
     */
    public void setTransaction(String transaction) {
        this.transaction = transaction;
    }

    /**
     * <p>Getter for the field <code>steps</code>.</p>
     *
     * @return a {@link java.util.List} object.
     */
    @XmlElementWrapper(name = "steps")
    @XmlElement(name = "step")
    public List<LogEntry> getSteps() {
        // Returns the stored list itself, so changes the caller makes to it show up in this use
        // case.
        return steps;
    }

    /**
     * <p>Setter for the field <code>steps</code>.</p>
     *
     * @param steps a {@link java.util.List} object.
     */
    public void setSteps(List<LogEntry> steps) {
        // Keeps the caller's list as it is. Later addStep calls append into that same list, which
        // must therefore accept additions.
        this.steps = steps;
    }

    /**
     * <p>addStep.</p>
     *
     * @param entry a {@link inc.yukawa.chain.modules.console.core.domain.LogEntry} object.
     */
    public void addStep(@NotNull LogEntry entry) {
        // The list is created on first use only, so a use case with no steps keeps steps null.
        if (steps == null) {
            steps = new LinkedList<>();
        }
        // Appends in call order with no duplicate check. The NotNull on the parameter is not
        // enforced here, so a direct call with null adds a null element.
        steps.add(entry);
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("UseCase{");
        sb.append("useCaseId='").append(useCaseId).append('\'');
        // Optional text fields are printed only when set. Status, start, end and steps always
        // appear, shown as null when unset.
        if (parentUseCaseId != null) {
            sb.append(", parentUseCaseId='").append(parentUseCaseId).append('\'');
        }
        // The name field is labelled useCase in this output.
        sb.append(", useCase='").append(name).append('\'');
        if (appName != null) {
            sb.append(", appName=").append(appName);
        }
        if (transaction != null) {
            sb.append(", transaction=").append(transaction);
        }
        if(requestUri != null) {
            sb.append(", requestUri=").append(requestUri);
        }
        sb.append(", status='").append(status).append('\'');
        sb.append(", start=").append(start);
        sb.append(", end=").append(end);
        // Prints every step through the list's own toString, so the text grows with the number of
        // steps.
        sb.append(", steps=").append(steps);
        sb.append('}');
        return sb.toString();
    }
}
