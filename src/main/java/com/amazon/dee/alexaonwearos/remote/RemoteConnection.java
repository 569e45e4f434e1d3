/*
 * Pairs a remote application with the Messenger it gave for replies, sends messages through that
 * Messenger and reports liveness from the Messenger's binder. Lombok generates getters plus equals
 * and hashCode over both fields.
 */
package com.amazon.dee.alexaonwearos.remote;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.amazon.alexa.enablement.common.api.application.IRemoteApplication;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;

/** Represents a connection to a remote application. */
@Getter
@EqualsAndHashCode
public class RemoteConnection {

    private final IRemoteApplication client;
    private final Messenger replyTo;

    public RemoteConnection(@NonNull IRemoteApplication client, @NonNull Messenger replyTo) {
        this.client = client;
        this.replyTo = replyTo;
    }

    public void sendMessage(@NonNull Message message) throws RemoteException {
        replyTo.send(message);
    }

    public boolean isAlive() {
        return replyTo.getBinder().isBinderAlive();
    }

}
