// Stand-in for the IDE.
package com.intellij.openapi.util;

import java.util.function.Supplier;

public abstract class NotNullLazyValue<T> {
  private T myValue;
  protected abstract T compute();

  public synchronized T getValue() {
    if (myValue == null) myValue = compute();
    return myValue;
  }

  public static <T> NotNullLazyValue<T> createConstantValue(T value) { return lazy(() -> value); }

  public static <T> NotNullLazyValue<T> lazy(Supplier<? extends T> supplier) {
    return new NotNullLazyValue<>() {
      @Override
      protected T compute() { return supplier.get(); }
    };
  }
}
