/*
 * Status and message of one edit item, bound by JAXB through its fields. ok builds a detail with
 * the OK status; any other status is passed to the constructor as a string.
 */
package inc.yukawa.chain.base.core.domain.result;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * The result of one item of an edit.
 */
@SuppressWarnings("serial")
@XmlType(name = "ResultDetail")
@XmlAccessorType(XmlAccessType.FIELD)
public class ResultDetail implements Serializable {

    /**
     * The status that ok sets.
     */
    public static final String OK = "OK";

    private String status;
    private String message;

    public ResultDetail() {
    }

    public ResultDetail(final String status, final String message) {
        this.status = status;
        this.message = message;
    }

    /**
     * Shorthand for new ResultDetail(OK, message).
     */
    public static ResultDetail ok(final String message) {
        return new ResultDetail(OK, message);
    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
