/*
 * Runs each submitted task later on the Android main thread by posting it to a Handler bound to
 * the main looper; null commands are dropped without error.
 */
package com.zaltevo.engage.core.domain.usecase;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MainThreadExecutor implements Executor {

  public MainThreadExecutor() {}

  @NotNull public final Handler mainHandler = new Handler(Looper.getMainLooper());

  @Override
  public void execute(@Nullable Runnable command) {
    if (command == null) return;
    mainHandler.post(command);
  }
}
