/*
 * Mutable serializable pair of start and end dates, with accessors and a toString for logs.
 */
package inc.yukawa.chain.base.core.domain.range;

import java.io.Serializable;
import java.util.Date;

/**
 * A range of dates; either end may be open (null).
 */
@SuppressWarnings("serial")
public class DateRange implements Serializable {

    private Date from;
    private Date to;

    public DateRange() {
    }

    public DateRange(final Date from, final Date to) {
        this.from = from;
        this.to = to;
    }

    public Date getFrom() {
        return from;
    }

    public void setFrom(final Date from) {
        this.from = from;
    }

    public Date getTo() {
        return to;
    }

    public void setTo(final Date to) {
        this.to = to;
    }

    @Override
    public String toString() {
        // A null end prints as "null", e.g. "DateRange{from=null, to=...}", with each date in
        // Date's own toString format.
        return "DateRange{from=" + from + ", to=" + to + '}';
    }
}
