/*
 * Reasons a call can end; EndReasonMapper turns four of them into specific events.
 */
package com.zaltevo.engage.core.service.analytics;

public enum CallEndReason {
  None,
  Kill,
  RingStop,
  Squash,
  NoOverlayPermissions,
  TemplateError,
  NetworkError,
  CallEnded,
  TTL, NoANumbers
}
