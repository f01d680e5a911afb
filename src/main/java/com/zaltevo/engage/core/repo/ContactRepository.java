/*
 * Contract for loading Command values for an id and a phone number, either of which may be null.
 * The returned list is declared non-null, and timeouts surface as SocketTimeoutException.
 */
package com.zaltevo.engage.core.repo;

import com.zaltevo.engage.core.domain.model.Command;
import com.zaltevo.engage.core.domain.model.EngageException;

import java.net.SocketTimeoutException;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ContactRepository {

  @NotNull
  List<Command> fetchContacts(@Nullable String id, @Nullable String phoneNumber) throws SocketTimeoutException, EngageException;

}
