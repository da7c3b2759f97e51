package inc.yukawa.chain.base.core.event;

import javax.xml.bind.annotation.XmlType;

/**
 * The concrete {@link ChainEventBase} that carries its payload.
 *
 * @param <P> type of the payload
 */
@XmlType(name = "ChainEventBean")
public class ChainEventBean<P> extends ChainEventBase<P> {

    private static final long serialVersionUID = 1L;

    private P payload;

    public ChainEventBean() {
    }

    public ChainEventBean(final String module, final String name, final P payload) {
        super(module, name);
        this.payload = payload;
    }

    @Override
    public P getPayload() {
        return payload;
    }

    public void setPayload(final P payload) {
        this.payload = payload;
    }
}
