/*
 * Builds an analytics Event from a call end reason paired with a status, where each constant of
 * this enum is one status. Only RingStop, Kill, CallEnded and TTL get a separate event for each
 * status. A null reason and every other reason yield Event.Reason.Other.
 */
package com.zaltevo.engage.core.service.analytics;

import kotlin.NoWhenBranchMatchedException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public enum EndReasonMapper {
  Ok,
  NoPermission,
  NonExistent,
  Unknown;

  /**
   * Every call builds a new event object. Example: NoPermission.toEvent(TTL) returns a
   * TtlNoPermission, while Ok.toEvent(Squash) and Ok.toEvent(null) both return Other.
   */
  @NotNull
  public final Event toEvent(@Nullable CallEndReason reason) {
    @NotNull Event event;
    // Null is checked before the switch, because switching on a null enum throws
    // NullPointerException.
    if (reason == null) {
      event = new Event.Reason.Other();
      return event;
    } else {
      switch (reason) {
        case RingStop:
          switch (this) {
            case Ok:
              event = new Event.Reason.RingStopOk();
              break;
            case NoPermission:
              event = new Event.Reason.RingStopNoPermission();
              break;
            case NonExistent:
              event = new Event.Reason.RingStopNonExistent();
              break;
            case Unknown:
              event = new Event.Reason.RingStopUnknown();
              break;
            default:
              // This cannot be reached while the enum has exactly four constants; it throws if a
              // constant is added without a matching case. The same holds for the three inner
              // switches below.
              throw new NoWhenBranchMatchedException();
          }

          return event;
        case Kill:
          switch (this) {
            case Ok:
              event = new Event.Reason.KillOk();
              break;
            case NoPermission:
              event = new Event.Reason.KillNoPermission();
              break;
            case NonExistent:
              event = new Event.Reason.KillNonExistent();
              break;
            case Unknown:
              event = new Event.Reason.KillUnknown();
              break;
            default:
              throw new NoWhenBranchMatchedException();
          }

          return event;
        case CallEnded:
          switch (this) {
            case Ok:
              event = new Event.Reason.CallEndedOk();
              break;
            case NoPermission:
              event = new Event.Reason.CallEndedNoPermission();
              break;
            case NonExistent:
              event = new Event.Reason.CallEndedNonExistent();
              break;
            case Unknown:
              event = new Event.Reason.CallEndedUnknown();
              break;
            default:
              throw new NoWhenBranchMatchedException();
          }

          return event;
        case TTL:
          switch (this) {
            case Ok:
              event = new Event.Reason.TtlOk();
              break;
            case NoPermission:
              event = new Event.Reason.TtlNoPermission();
              break;
            case NonExistent:
              event = new Event.Reason.TtlNonExistent();
              break;
            case Unknown:
              event = new Event.Reason.TtlUnknown();
              break;
            default:
              throw new NoWhenBranchMatchedException();
          }

          return event;
        // None, Squash, NoOverlayPermissions, TemplateError, NetworkError and NoANumbers all land
        // here, whatever the status.
        default:
          event = new Event.Reason.Other();
          return event;
      }
    }
  }

  EndReasonMapper() {
  }
}
