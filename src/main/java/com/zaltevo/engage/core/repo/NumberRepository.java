/*
 * Contract for fetching a non-null list of number strings for an optional id and phone number; it
 * fails with a timeout or an EngageException.
 */
package com.zaltevo.engage.core.repo;

import com.zaltevo.engage.core.domain.model.EngageException;

import java.net.SocketTimeoutException;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface NumberRepository {

  @NotNull
  List<String> fetchNumbers(
          @Nullable String id,
          @Nullable String phoneNumber
  ) throws SocketTimeoutException, EngageException;
}
