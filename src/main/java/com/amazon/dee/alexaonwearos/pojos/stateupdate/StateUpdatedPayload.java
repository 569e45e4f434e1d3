/*
 * Holds state-update values: state, status, reason, a connection flag, channel name and new focus.
 * The payload field can nest another StateUpdatedPayload of the same shape.
 */
package com.amazon.dee.alexaonwearos.pojos.stateupdate;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Setter
@ToString
public class StateUpdatedPayload {

    @Getter
    private String state;
    @Getter
    private String status;
    @Getter
    private String reason;
    @Getter
    private boolean connected;
    @Getter
    private StateUpdatedPayload payload;
    @Getter
    private String channelName;
    @Getter
    private String newFocus;
}
