package com.zaltevo.engage.core.config;

import android.content.Context;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The SDK's settings: the configuration the integrating app gives, and values gathered on the
 * device.
 */
public interface EngageConfigProvider {
  /** Null until the configuration has been read. */
  @Nullable EngageConfig getEngageConfig();

  @NotNull String getDeviceId(@NotNull Context context);

  /** Returns the interval in minutes that was applied. */
  int setCleanupWorkerTimeInterval(int timeInMin);

  @Nullable Object getExtraMetadata(@NotNull String key);
}
