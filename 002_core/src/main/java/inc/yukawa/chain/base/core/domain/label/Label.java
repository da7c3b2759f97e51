/*
 * Label is a keyed, serializable record that adds a color code and a creation change to the fields
 * it inherits from Info. Its identity is the inherited id: key, equals and hashCode all go through
 * getId, so two labels with different names or colors but the same id compare equal.
 */
package inc.yukawa.chain.base.core.domain.label;

import inc.yukawa.chain.base.core.domain.change.Change;
import inc.yukawa.chain.base.core.domain.change.Created;
import inc.yukawa.chain.base.core.domain.entity.Keyed;
import inc.yukawa.chain.base.core.domain.info.Info;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@SuppressWarnings("serial")
@XmlRootElement(name = "label")
@XmlType(name = "Label")
public class Label extends Info implements Created, Serializable,  Keyed<String> {

    private Change created;
    private String colorCode;

    /**
     * The id is passed to the Info constructor as its second argument; the third argument is left
     * null.
     */
    public Label(final String name, final String labelId) {
        super(name, labelId,null);
    }

    public Label() {
        super();
    }

    @Override
    public Change getCreated() {
        return created;
    }

    @Override
    public void setCreated(final Change created) {
        this.created = created;
    }

    /**
     * Returns the inherited id, which is the value that equals and hashCode compare.
     */
    @Override
    public String key() {
        return getId();
    }

    public String getColorCode() {
        return colorCode;
    }

    public void setColorCode(final String colorCode) {
        this.colorCode = colorCode;
    }
    
    /**
     * Only the id is compared; colorCode, created and any other Info fields play no part in
     * equality.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj instanceof Label) {
            final Label o = (Label) obj;
            return o.key().equals(key());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return key().hashCode();
    }

    /**
     * Prepends the color code, only when it is set, before the inherited fields.
     */
    @Override
    public StringBuilder toStringFields(final StringBuilder buffer) {
        if (getColorCode() != null)
            buffer.append(", colorCode='").append(getColorCode()).append('\'');
        buffer.append(" ");
        super.toStringFields(buffer);
        return buffer;
    }

    /**
     * The leading ", " is cut once, so with colorCode "red" the text "Label{, colorCode='red' ..."
     * becomes "Label{colorCode='red' ...".
     */
    @Override
    public String toString() {
        return toStringFields(new StringBuilder(getClass().getSimpleName()).append('{')).toString().replaceFirst(", ", "") + '}';
    }
}
