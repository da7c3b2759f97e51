/*
 * Result of an edit that JAXB binds straight through its fields, since there are no setters. The
 * constructor fixes action, entity name and message, and addMessage collects the detail of each
 * item.
 */
package inc.yukawa.chain.base.core.domain.result;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Outcome of an edit: the action, the entity type it touched, a message and one detail per item.
 */
@SuppressWarnings("serial")
@XmlRootElement(name = "edit-result")
@XmlType(name = "EditResult")
@XmlAccessorType(XmlAccessType.FIELD)
public class EditResult implements Serializable {

    private String action;
    private String entity;
    private String message;
    /**
     * Starts as an empty list so addMessage also works on a bean made by the no-argument
     * constructor; getMessages hands out this same list.
     */
    private List<ResultDetail> messages = new ArrayList<>();

    public EditResult() {
    }

    public EditResult(final String action, final Class<?> entity, final String message) {
        this.action = action;
        // Only the simple class name is kept, e.g. Label.class gives "Label"; a null class throws
        // a NullPointerException here.
        this.entity = entity.getSimpleName();
        this.message = message;
    }

    public EditResult addMessage(final ResultDetail detail) {
        messages.add(detail);
        // Returns this so several details can be chained.
        return this;
    }

    public String getAction() {
        return action;
    }

    public String getEntity() {
        return entity;
    }

    public String getMessage() {
        return message;
    }

    public List<ResultDetail> getMessages() {
        return messages;
    }
}
