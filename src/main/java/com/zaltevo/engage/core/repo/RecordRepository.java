/*
 * Contract for sending a TokenModel together with a token string; failures surface as
 * EngageException or SocketTimeoutException.
 */
package com.zaltevo.engage.core.repo;

import android.content.Context;

import com.zaltevo.engage.core.domain.model.EngageException;
import com.zaltevo.engage.core.repo.model.TokenModel;

import java.net.SocketTimeoutException;

import org.jetbrains.annotations.NotNull;

public interface RecordRepository {
  void updateRecord(
          @NotNull Context context,
          @NotNull TokenModel model,
          @NotNull String token) throws EngageException, SocketTimeoutException;
}
