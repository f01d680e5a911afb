/*
 * Contract for reporting analytics upload payloads, either on their own or tagged with a user id;
 * failures surface as EngageException.
 */
package com.zaltevo.engage.core.repo;

import android.content.Context;

import com.zaltevo.engage.core.domain.model.EngageException;
import com.zaltevo.engage.core.service.analytics.UploadPayload;

import org.jetbrains.annotations.NotNull;

public interface EventRepository {
  void reportEvent(@NotNull Context context, @NotNull UploadPayload payload) throws EngageException;
  void reportEventWithData(@NotNull Context context, @NotNull UploadPayload data, @NotNull String userId) throws EngageException;
}
