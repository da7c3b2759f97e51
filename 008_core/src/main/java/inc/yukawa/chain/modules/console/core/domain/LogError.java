/*
 * Holds the error of a log entry as three strings: class name, message and stack trace. It is a
 * serializable bean that JAXB writes as an error element and that is filled through setters.
 */
package inc.yukawa.chain.modules.console.core.domain;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Error of a log entry: exception class, message and stack trace.</p>
 */
@XmlRootElement(name = "error")
@XmlType(name = "LogError")
public class LogError implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Named clazz because class is a Java keyword.
     */
    private String clazz;
    private String message;
    private String stack;

    public String getClazz() {
        return clazz;
    }

    public void setClazz(final String clazz) {
        this.clazz = clazz;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(final String message) {
        this.message = message;
    }

    public String getStack() {
        return stack;
    }

    public void setStack(final String stack) {
        this.stack = stack;
    }

    /**
     * Includes the whole stack, so the output can be long.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("LogError{");
        sb.append("clazz=").append(clazz);
        sb.append(", message=").append(message);
        sb.append(", stack=").append(stack);
        sb.append('}');
        return sb.toString();
    }
}
