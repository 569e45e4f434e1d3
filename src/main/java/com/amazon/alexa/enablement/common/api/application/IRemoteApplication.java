/*
 * Read-only view of an application: its name, package name and version.
 */
package com.amazon.alexa.enablement.common.api.application;

import com.amazon.alexa.enablement.common.api.Version;

public interface IRemoteApplication {

    String getName();

    String getPackageName();

    Version getVersion();
}
