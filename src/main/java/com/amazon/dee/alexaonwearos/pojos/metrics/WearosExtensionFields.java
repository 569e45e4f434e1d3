package com.amazon.dee.alexaonwearos.pojos.metrics;

import com.amazon.dee.alexaonwearos.constants.MetricsConstants;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

/**
 *  This Class is to be used to extend the metrics service for emitting WearOs metrics from the application.
 */

@Builder(builderClassName = "WearosExtensionFieldsBuilder")
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class WearosExtensionFields implements BaseExtensionFields{

    //Name of the event (e.g., SwipeRightClicked, SpeachEndPointed, StopButton, etc. )
    @Getter
    private String interactionName;

    //Type of Interaction (e.g.,Tap, Swipe, Speech, Msg Flow, Drive Mode , etc.)
    @Getter
    private String interactionType;

    //Indicates where this interaction was started from.
    @Getter
    @Builder.Default
    private String ingressPoint = "";

    /**
     * Any relevant information about the interaction that can be passed in as a string.
     */
    @Getter
    @Builder.Default
    private String additionalDetails = "";

    //Time taken to complete the interaction in milliseconds (INT)
    @Getter
    private int timeSpentMs;

    /**
     * The extension holds this instance itself under the WEAROS_EVENTS table, not a copy of its
     * fields.
     */
    @Override
    public MetricsMessagePayloadExtension toMetricsMessagePayloadExtension(){
        return new MetricsMessagePayloadExtension(this, MetricsConstants.PayloadExtensionTable.WEAROS_EVENTS);
    }
}
