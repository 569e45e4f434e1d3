/*
 * Describes one alert through five string fields, with Lombok getters, setters and toString.
 */
package com.amazon.dee.alexaonwearos.pojos.alertmessages;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * The all-args constructor is package-private, so code outside this package creates instances
 * through builder().
 */
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Getter
@Setter
@ToString
@Builder
public class AlertMessage {
    private String token;
    private String type;
    private String state;
    private String reason;
    private String label;
}
