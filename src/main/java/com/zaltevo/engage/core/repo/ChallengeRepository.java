/*
 * Contract for fetching a challenge of a given type for a phone number, then fetching a
 * verification result that carries that challenge. Both results may be null, and either call can
 * fail with a timeout, an EngageException or any Throwable.
 */
package com.zaltevo.engage.core.repo;

import android.content.Context;

import com.zaltevo.engage.core.ChallengeType;
import com.zaltevo.engage.core.challenge.InitResponse;
import com.zaltevo.engage.core.challenge.VerifyResponse;
import com.zaltevo.engage.core.domain.model.EngageException;

import java.net.SocketTimeoutException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ChallengeRepository {

  @Nullable
  InitResponse fetchChallenge(
      @NotNull Context context,
      @NotNull ChallengeType type,
      @NotNull String phoneNumber) throws SocketTimeoutException, EngageException, Throwable;

  /**
   * Unlike the other arguments, the challenge may be null, so implementations must accept a
   * missing challenge.
   */
  @Nullable
  VerifyResponse fetchChallengeWithToken(
          @NotNull Context context,
          @NotNull ChallengeType type,
          @NotNull String phoneNumber,
          @Nullable String challenge) throws SocketTimeoutException, EngageException, Throwable;
}
