package inc.yukawa.chain.base.core.event;

import io.swagger.annotations.ApiModel;

import java.util.Date;

/**
 * {@link ChainEvent} represents the event structure which is emitted through the event bus.
 * 
 * @param <P>
 *            type of the payload
 */
@ApiModel
public interface ChainEvent<P> {
    /**
     * Values for getName(). Receivers match them as plain strings, so changing a value changes
     * which events they recognize.
     */
    String CREATE = "CREATE";
    String UPDATE = "UPDATE";
    String DELETE = "DELETE";
    String PUT = "PUT";
    String MERGE = "MERGE";

    String COLLECTION_APPEND = "COLLECTION_APPEND";
    String COLLECTION_UPDATE = "COLLECTION_UPDATE";
    String COLLECTION_REMOVE = "COLLECTION_REMOVE";
    String COLLECTION_PUT = "COLLECTION_PUT";

    Date getTimeStamp();

    /**
     * name of the event can be found in the constants above
     * 
     * @return name of an event
     */
    String getName();

    String getModule();

    String getTx();

    /**
     * The payload's type is fixed per event by P.
     */
    P getPayload();
}
