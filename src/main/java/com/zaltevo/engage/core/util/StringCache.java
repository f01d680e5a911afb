/*
 * Holds one shared StringCache instance and two static maps from integer keys to strings. All
 * three are created once in the static initializer and never replaced, though the maps' contents
 * can change.
 */
package com.zaltevo.engage.core.util;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

public final class StringCache {
  @NotNull public static final StringCache instance;
  @NotNull public static final HashMap<Integer, String> idToName;
  @NotNull public static final HashMap<Integer, String> nameToId;

  static {
    instance = new StringCache();
    idToName = new HashMap<Integer, String>();
    nameToId = new HashMap<Integer, String>();
  }
}
