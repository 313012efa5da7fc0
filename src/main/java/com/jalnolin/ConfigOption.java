/*
 * Defines a keyed option store in which each value carries a behavior used when stores are merged,
 * with static helpers to merge two stores and to compare behaviors. Keys pair an id with a value
 * type and an optional default. Readers look values up by key, list keys and behaviors, or visit
 * the options under a prefix through OptionVisitor.
 */
package com.jalnolin;

import androidx.annotation.Nullable;

import com.google.auto.value.AutoValue;

import java.util.Set;

public interface ConfigOption {
  public enum OptionBehavior {
    ALWAYS_OVERRIDE,

    REQUIRED,

    OPTIONAL,
  }

  /**
   * Copies newValues into a mutable bundle, or starts empty, then inserts every parent entry with
   * its behavior and wraps the result in an OptionsBundle. When both sides hold a key,
   * insertOption decides which value is kept. Two null inputs return the empty bundle.
   */
  static ConfigOption mergeOptions(com.jalnolin.ConfigOption parent, com.jalnolin.ConfigOption newValues) {
    if (parent == null && newValues == null) {
      return com.jalnolin.OptionsBundle.emptyBundle();
    }
    MutableOptionsBundle options;
    if (newValues == null) {
      options = com.jalnolin.MutableOptionsBundle.create();
    } else {
      options = com.jalnolin.MutableOptionsBundle.from(newValues);
    }

    if (parent != null) {
      for (com.jalnolin.ConfigOption.Key<?> key : parent.getKeys()) {
        options.insertOption(key, parent.getBehavior(key), parent.getValue(key));
      }
    }
    return com.jalnolin.OptionsBundle.from(options);
  }

  /**
   * True only when both are ALWAYS_OVERRIDE or both are REQUIRED. OPTIONAL with OPTIONAL, any
   * mixed pair and any null all return false.
   */
  static boolean haveSameBehavior(com.jalnolin.ConfigOption.OptionBehavior lhs, com.jalnolin.ConfigOption.OptionBehavior rhs) {
    if (lhs == com.jalnolin.ConfigOption.OptionBehavior.ALWAYS_OVERRIDE && rhs == com.jalnolin.ConfigOption.OptionBehavior.ALWAYS_OVERRIDE) {
      return true;
    }
    if (lhs == com.jalnolin.ConfigOption.OptionBehavior.REQUIRED && rhs == com.jalnolin.ConfigOption.OptionBehavior.REQUIRED) {
      return true;
    }
    return false;
  }

  /** The key to identify an option. */
  @AutoValue
  public abstract static class Key<T> {
    public abstract String getId();

    public abstract Class<T> getType();

    @Nullable
    public abstract Object getDefaultValue();

    public static <T> com.jalnolin.ConfigOption.Key<T> of(String id, Class<?> type) {
      return ofWithDefault(id, type, null);
    }

    /**
     * The cast to Class<T> is unchecked, so the caller must make T match type. The default is
     * stored as a plain Object with no type check against type.
     */
    public static <T> com.jalnolin.ConfigOption.Key<T> ofWithDefault(
        String id, Class<?> type, @Nullable Object defaultValue) {
      return new Option2<>(
          id,
          (Class<T>) type,
          defaultValue);
    }
  }

  interface OptionVisitor {
    public boolean test(Key<?> key);
  }

  public Set<Key<?>> getKeys();

  @Nullable
  public <ValueT> ValueT getValue(com.jalnolin.ConfigOption.Key<ValueT> option);

  public boolean hasKey(com.jalnolin.ConfigOption.Key<?> option);

  @Nullable
  public <ValueT> ValueT getValueOrDefault(
      com.jalnolin.ConfigOption.Key<ValueT> option, @Nullable ValueT defaultValue);

  @Nullable
  public <ValueT> ValueT getValueWithBehavior(
      com.jalnolin.ConfigOption.Key<ValueT> option, com.jalnolin.ConfigOption.OptionBehavior behavior);

  public Set<com.jalnolin.ConfigOption.OptionBehavior> getBehaviors(
      com.jalnolin.ConfigOption.Key<?> option);

  @Nullable
  public com.jalnolin.ConfigOption.OptionBehavior getBehavior(com.jalnolin.ConfigOption.Key<?> option);

  public void forEachOption(String prefix, com.jalnolin.ConfigOption.OptionVisitor visitor);
}
