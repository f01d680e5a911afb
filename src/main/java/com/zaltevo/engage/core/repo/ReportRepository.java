/*
 * Contract with two calls. fetchReport turns ChangeNumberData into ApiCredentials or null, and
 * sendReport submits a PhoneNumberStatus with a key string. Both may throw EngageException or any
 * Throwable.
 */
package com.zaltevo.engage.core.repo;

import android.content.Context;

import com.zaltevo.engage.core.domain.model.ApiCredentials;
import com.zaltevo.engage.core.domain.model.ChangeNumberData;
import com.zaltevo.engage.core.domain.model.EngageException;
import com.zaltevo.engage.core.domain.model.PhoneNumberStatus;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ReportRepository {

  @Nullable
  ApiCredentials fetchReport(
          @NotNull Context context,
          @NotNull ChangeNumberData data
  )
          throws EngageException, Throwable;

  void sendReport(
      @NotNull Context context,
      @NotNull PhoneNumberStatus status,
      @NotNull String eKey
  )
      throws EngageException, Throwable;

}
