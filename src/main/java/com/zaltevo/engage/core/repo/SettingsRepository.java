/*
 * Contract for settings persisted through a Context. It covers a stored token and a user id, both
 * possibly null, an opt-out flag, a first-run check, and checking or saving TokenModel records.
 */
package com.zaltevo.engage.core.repo;

import android.content.Context;

import com.zaltevo.engage.core.repo.model.TokenModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SettingsRepository {
  void setToken(@NotNull Context context, @NotNull String token);
  boolean isFirstRun(@NotNull Context context);
  void setOptedOut(@NotNull Context context, boolean value);
  boolean isOptedOut(@NotNull Context context);
  boolean hasRecord(@NotNull Context context, @NotNull TokenModel model);
  void saveRecord(@NotNull Context context, @NotNull TokenModel model);
  @Nullable String getToken(@NotNull Context context);
  @Nullable String getUserId(@NotNull Context context);
}
