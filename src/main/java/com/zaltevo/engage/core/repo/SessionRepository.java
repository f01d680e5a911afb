/*
 * Contract for storing a session token under a phone number and install id, and for reading it
 * back. loadSession takes a try count and returns null when it finds no session.
 */
package com.zaltevo.engage.core.repo;

import android.content.Context;

import java.net.SocketTimeoutException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SessionRepository {
  void saveSession(@NotNull Context context, @NotNull String phoneNumber, @NotNull String
          installId, @NotNull String sessionToken) throws SocketTimeoutException;
  @Nullable String loadSession(@NotNull String phoneNumber, @NotNull String
          installId, int tryCount) throws SocketTimeoutException;
}
