/*
 * Adds a fingerprint string to the name, package and version of the application view.
 */
package com.amazon.alexa.enablement.common.api.application;

public interface IVerifiableApplication extends IRemoteApplication {

    String getFingerprint();
}
