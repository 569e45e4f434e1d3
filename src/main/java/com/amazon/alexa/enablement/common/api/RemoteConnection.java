/*
 * Pairs a remote application with the Messenger used to reach it; Lombok generates getters,
 * equality over both fields and a constructor that rejects null for either.
 */
package com.amazon.alexa.enablement.common.api;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.amazon.alexa.enablement.common.api.application.IRemoteApplication;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * A connection to a remote application and associated messenger.
 */
@Getter
@EqualsAndHashCode
@RequiredArgsConstructor
public class RemoteConnection<T extends IRemoteApplication> {
  @NonNull public final T application;
  @NonNull public final Messenger replyTo;

  /**
   * Asks the binder behind replyTo; this turns false once the remote process is gone.
   */
  public boolean isAlive() {
    return replyTo.getBinder().isBinderAlive();
  }

  /**
   * Delivery failure reaches the caller as RemoteException.
   */
  public void sendMessage(@NonNull Message message) throws RemoteException {
    replyTo.send(message);
  }
}
