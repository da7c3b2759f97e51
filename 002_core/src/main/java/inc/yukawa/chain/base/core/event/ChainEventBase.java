/*
 * ChainEventBase holds the module, name and timestamp of an event, while each subclass supplies
 * the payload. toString calls toStringFields, which reads every value through the getters, so
 * overridden getters in subclasses are reflected in the text. getTx returns null here, so no
 * transaction appears unless a subclass overrides it.
 */
package inc.yukawa.chain.base.core.event;

import java.io.Serializable;
import java.util.Date;

import javax.xml.bind.annotation.XmlType;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * ChainEventBase represents the basic structure for events flowing through the event network.
 */

@XmlType(name = "ChainEventBase")
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class ChainEventBase<P> implements ChainEvent<P>, Serializable {

    private static final long serialVersionUID = 5636697246586151424L;

    private String module;
    private String name;
    private Date timeStamp;

    public ChainEventBase() {
    }

    /**
     * The timestamp stays null with this constructor, so it is left out of toStringFields until
     * setTimeStamp is called.
     */
    public ChainEventBase(final String module, final String name) {
        this.module = module;
        this.name = name;
    }

    public ChainEventBase(final String module, final String name ,Date timeStamp) {
        this.module = module;
        this.name = name;
        this.timeStamp = timeStamp;
    }

    @Override
    public String toString() {
        // toStringFields always starts with ", name=", which is removed here. For example, ",
        // name=CREATE, module=m" becomes "ChainEventBean{name=CREATE, module=m}".
        return getClass().getSimpleName() + '{' + toStringFields().replaceFirst(", ", "") + '}';
    }

    /**
     * The name is always appended, as "name=null" if unset; the module, tx, timestamp and payload
     * are each appended only when not null, in that fixed order.
     */
    protected String toStringFields() {
        String s = ", name=" + getName();
        if (getModule() != null) s+= ", module=" + getModule();
        if (getTx() != null) s+= ", tx=" + getTx();
        if (getTimeStamp() != null) s+= ", timeStamp=" + getTimeStamp();
        if (getPayload() != null) s+= ", payload=" + getPayload();
        return s;
    }

    @Override
    public String getModule() {
        return module;
    }

    public void setModule(final String module) {
        this.module = module;
    }

    @Override
    public Date getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(final Date timeStamp) {
        this.timeStamp = timeStamp;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    /**
     * Always null here, which keeps ", tx=" out of toStringFields unless a subclass overrides
     * this.
     */
    @Override
    public String getTx() {
        return null;
    }

}
