/*
 * Declares an empty singleton object with no members or behaviour.
 */
package com.zaltevo.focore.analytics_core

object EventFilter
