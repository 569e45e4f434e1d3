package com.google.android.clockwork.tiles;

import android.widget.RemoteViews;

/**
 * Stand-in for the old Wear tiles API's TileData (not served here): the views a tile shows.
 */
public final class TileData {

    private final RemoteViews remoteViews;

    private TileData(RemoteViews remoteViews) {
        this.remoteViews = remoteViews;
    }

    public RemoteViews getRemoteViews() {
        return remoteViews;
    }

    public static final class Builder {
        private RemoteViews remoteViews;

        public Builder setRemoteViews(RemoteViews remoteViews) {
            this.remoteViews = remoteViews;
            return this;
        }

        public TileData build() {
            return new TileData(remoteViews);
        }
    }
}
