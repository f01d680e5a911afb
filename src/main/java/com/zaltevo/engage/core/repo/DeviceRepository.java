package com.zaltevo.engage.core.repo;

import android.content.Context;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads and writes device-level state. Getters marked Nullable can return null, and callers must
 * check.
 */
public interface DeviceRepository {
  /**
   * This is the only method here that accepts a null Context, so implementations must cope with
   * one.
   */
  @Nullable String getAdvertisingId(@Nullable Context context);
  void setUserId(@NotNull Context context, @Nullable String userId);

  /**
   * Must always return a value; null is not allowed here.
   */
  @NotNull String getRegion(@NotNull Context context);
  void setEnabled(@NotNull Context context, boolean enabled);
  boolean isEnabled(@NotNull Context context);
  @Nullable String getInstallId(@NotNull Context context);
  void setInstallId(@NotNull Context context, @NotNull String installId);
  @Nullable String getDeviceId(@NotNull Context context);
  boolean isRegistered(@NotNull Context context);
  @Nullable String getSessionToken(@NotNull Context context);
  void setSessionToken(@NotNull Context context, @NotNull String sessionToken);
  void setPhoneNumber(@NotNull Context context, @NotNull String phoneNumber);
  void setCarrier(@NotNull Context context, @NotNull String carrier);
  void clear(@NotNull Context context);
  /**
   * Must always return a value, like getRegion.
   */
  @NotNull String getPackageName(@NotNull Context context);
  void setAppVersion(@NotNull Context context, @NotNull String value);
  void setDebug(@NotNull Context context, boolean value);

}
