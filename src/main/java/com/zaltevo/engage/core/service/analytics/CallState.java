/*
 * Outcome of a call, with Unknown covering the case where it was neither answered nor ignored.
 */
package com.zaltevo.engage.core.service.analytics;

public enum CallState {
  Unknown,
  CallAnswered,
  CallIgnored
}
