/*
 * Base for an operation that takes one input and returns one output; invoke simply delegates to
 * perform.
 */
package com.zaltevo.engage.core.domain.usecase;

public abstract class UseCase<Params, Output> {
  public abstract Output perform(Params params);
  public final Output invoke(Params params) {
    return perform(params);
  }
}
