package com.google.android.clockwork.tiles;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the old Wear tiles API's TileProviderService (not served here). The tile host binds
 * the service and asks it for updates and reports focus through the binder; the data the provider
 * sends is kept per tile for the host to read.
 */
public abstract class TileProviderService extends Service {

    private final Map<Integer, TileData> sent = new HashMap<>();

    protected abstract void onTileUpdate(int tileId);

    protected void onTileFocus(int tileId) {
    }

    public final void sendData(int tileId, TileData data) {
        sent.put(tileId, data);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new Host();
    }

    /** The host's side of the connection. */
    public final class Host extends Binder {
        public void requestUpdate(int tileId) {
            onTileUpdate(tileId);
        }

        public void focus(int tileId) {
            onTileFocus(tileId);
        }

        public TileData getTileData(int tileId) {
            return sent.get(tileId);
        }
    }
}
