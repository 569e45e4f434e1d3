/*
 * Reports an alert state change along with a connected flag and the nested alert it concerns.
 */
package com.amazon.dee.alexaonwearos.pojos.alertmessages;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Only this package can call the constructor, so other code uses builder(). The generated toString
 * also prints the nested payload.
 */
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Getter
@Setter
@ToString
@Builder
public class AlertStateUpdate {
    private String state;
    private String status;
    private String reason;
    private boolean connected;
    private AlertMessage payload;
}
