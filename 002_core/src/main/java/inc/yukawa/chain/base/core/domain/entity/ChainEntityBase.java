package inc.yukawa.chain.base.core.domain.entity;

import inc.yukawa.chain.base.core.domain.change.Change;
import inc.yukawa.chain.base.core.domain.change.Changed;
import inc.yukawa.chain.base.core.domain.info.InfoProvider;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * This entityBase implements and provides different columns for the entities. The entities should derive from this entityBase if they need the specific
 * columns or an interface if they already derive from other classes.
 */
@XmlAccessorType(XmlAccessType.PUBLIC_MEMBER)
@XmlType(name = "ChainEntityBase")
public abstract class ChainEntityBase extends InfoProvider implements Serializable, ChainEntity, Changed, Keyed<String> {

    /**
     * Keep this fixed while the serialized form stays compatible.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Null until setChange is called. It is serialized along with the entity.
     */
    private Change change;

    @Override
    public Change getChange() {
        return change;
    }

    /**
     * for change management.
     */
    @Override
    public void setChange(Change change) {
        this.change = change;
    }
}
