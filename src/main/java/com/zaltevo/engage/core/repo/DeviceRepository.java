/*
 * Contract for reading and writing per-device state through an Android Context. It pairs getters
 * and setters for identifiers, tokens and flags, and offers clear to reset them. Several
 * identifier getters may return null until the matching setter has run.
 */
package com.zaltevo.engage.core.repo;

import android.content.Context;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DeviceRepository {
  /**
   * This is the only method that accepts a null Context, so implementations must handle that case
   * here.
   */
  @Nullable String getAdvertisingId(@Nullable Context context);
  void setApiKey(@NotNull Context context, @Nullable String apiKey);

  @NotNull String getTokenRecord(@NotNull Context context);
  void setEnabled(@NotNull Context context, boolean enabled);
  boolean isEnabled(@NotNull Context context);
  /**
   * May return null, so callers must handle an install id that was never stored through
   * setInstallId.
   */
  @Nullable String getInstallId(@NotNull Context context);
  void setInstallId(@NotNull Context context, @NotNull String installId);
  @Nullable String getDeviceId(@NotNull Context context);
  boolean isRegistered(@NotNull Context context);
  @Nullable String getSessionToken(@NotNull Context context);
  void setSessionToken(@NotNull Context context, @NotNull String sessionToken);
  void setDeviceId(@NotNull Context context, @NotNull String deviceId);
  void setCarrier(@NotNull Context context, @NotNull String carrier);
  void clear(@NotNull Context context);
  /**
   * Must always return a value, like getTokenRecord.
   */
  @NotNull String getPackageName(@NotNull Context context);
  void setTokenRecord(@NotNull Context context, @NotNull String record);
  void setDebug(@NotNull Context context, boolean value);

}
