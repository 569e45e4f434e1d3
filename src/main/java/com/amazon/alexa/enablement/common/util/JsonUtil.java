/*
 * Lazily builds one shared Gson instance that uses custom serializers for payloads, remote
 * providers, error payloads, announcements and ZonedDateTime, and writes nulls and indented
 * output. Callers get it through gson() and do not build their own.
 */
package com.amazon.alexa.enablement.common.util;

import com.amazon.alexa.enablement.common.api.application.IRemoteApplication;
import com.amazon.alexa.enablement.common.fitness.announcement.AlexaFitnessAnnouncement;
import com.amazon.alexa.enablement.common.fitness.payload.FitnessStateErrorPayload;
import com.amazon.alexa.enablement.common.message.Payload;
import com.amazon.alexa.enablement.common.util.serialization.AlexaFitnessAnnouncementSerializer;
import com.amazon.alexa.enablement.common.util.serialization.FitnessStateErrorSerializer;
import com.amazon.alexa.enablement.common.util.serialization.PayloadSerializer;
import com.amazon.alexa.enablement.common.util.serialization.RemoteProviderSerializer;
import com.amazon.alexa.enablement.common.util.serialization.ZonedDateTimeSerializer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.time.ZonedDateTime;

public class JsonUtil {
  public static Gson instance;

  /**
   * Synchronized so that two threads calling at the same time cannot both see null and each build
   * a separate instance.
   */
  public static synchronized Gson gson() {
    if (instance == null) {
      // serializeNulls writes null fields as JSON null instead of dropping them, and each adapter
      // is bound to the exact type it is registered for.
      instance = new GsonBuilder()
              .serializeNulls()
              .registerTypeAdapter(FitnessStateErrorPayload.class, new FitnessStateErrorSerializer())
              .registerTypeAdapter(IRemoteApplication.class, new RemoteProviderSerializer())
              .registerTypeAdapter(Payload.class, new PayloadSerializer())
              .registerTypeAdapter(AlexaFitnessAnnouncement.class, new AlexaFitnessAnnouncementSerializer())
              .registerTypeAdapter(ZonedDateTime.class, new ZonedDateTimeSerializer())
              .setPrettyPrinting()
              .create();
    }
    return instance;
  }
}
