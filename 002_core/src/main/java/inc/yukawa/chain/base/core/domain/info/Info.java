/*
 * Mutable serializable bean of name, id and description with plain accessors. toStringFields lets
 * a caller's toString append these fields to its own buffer.
 */
package inc.yukawa.chain.base.core.domain.info;

import java.io.Serializable;

/**
 * Name, id and description of a thing.
 */
@SuppressWarnings("serial")
public class Info implements Serializable {

    private String name;
    private String id;
    private String description;

    public Info() {
    }

    public Info(final String name, final String id, final String description) {
        this.name = name;
        this.id = id;
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    /**
     * Appends each field as ", field='value'"; the description only when set.
     */
    public StringBuilder toStringFields(final StringBuilder buffer) {
        // Name and id are written even when null; StringBuilder prints a null as "null", giving ",
        // name='null'".
        buffer.append(", name='").append(name).append('\'');
        buffer.append(", id='").append(id).append('\'');
        if (description != null)
            buffer.append(", description='").append(description).append('\'');
        // Returns the same buffer for chaining. With name "n", id "1" and no description, it
        // appends ", name='n', id='1'".
        return buffer;
    }
}
