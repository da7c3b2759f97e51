/*
 * Holds the payload of a log entry as text with its content type, in a serializable bean that JAXB
 * writes as a data element and JSON binding fills through setters.
 */
package inc.yukawa.chain.modules.console.core.domain;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Payload of a log entry: its text and content type.</p>
 */
@XmlRootElement(name = "data")
@XmlType(name = "LogData")
public class LogData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String text;
    private String contentType;

    /**
     * Needed by JAXB and JSON binding; both fields start null.
     */
    public LogData() {
    }

    public LogData(final String text, final String contentType) {
        this.text = text;
        this.contentType = contentType;
    }

    public String getText() {
        return text;
    }

    public void setText(final String text) {
        this.text = text;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(final String contentType) {
        this.contentType = contentType;
    }

    /**
     * Prints the whole text, however long the payload.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("LogData{");
        sb.append("text=").append(text);
        sb.append(", contentType=").append(contentType);
        sb.append('}');
        return sb.toString();
    }
}
