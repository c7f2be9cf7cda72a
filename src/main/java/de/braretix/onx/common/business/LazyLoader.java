package de.braretix.onx.common.business;

/**
 * Loads its value on the first get and keeps it.
 */
public abstract class LazyLoader<T> {

  private volatile T _value;

  public T get() {
    T value = _value;
    if (value == null) {
      synchronized (this) {
        value = _value;
        if (value == null) {
          value = load();
          _value = value;
        }
      }
    }
    return value;
  }

  protected abstract T load();
}
