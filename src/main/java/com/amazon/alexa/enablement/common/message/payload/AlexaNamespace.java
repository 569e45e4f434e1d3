/*
 * Namespaces a feature can belong to; FITNESS is the only one.
 */
package com.amazon.alexa.enablement.common.message.payload;

public enum AlexaNamespace {
    FITNESS
}
