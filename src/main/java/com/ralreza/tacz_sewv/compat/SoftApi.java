package com.ralreza.tacz_sewv.compat;

import com.mojang.logging.LogUtils;

import java.lang.invoke.MethodType;
import java.lang.reflect.Method;

import javax.annotation.Nullable;

import org.slf4j.Logger;

/**
 * Reflective calls into an optional mod that has no compile-time API here. Methods are found by
 * name and argument types; the first failure switches the bridge off for the rest of the run with
 * one warning, after which every call answers null.
 */
final class SoftApi {

  private static final Logger LOGGER = LogUtils.getLogger();

  private final String name;
  private volatile boolean broken;

  SoftApi(String name) {
    this.name = name;
  }

  /** Instance method {@code method} of {@code target}; null when it answers null or fails. */
  @Nullable
  Object call(@Nullable Object target, String method, Object... args) {
    return target == null ? null : invoke(target.getClass(), target, method, args);
  }

  /** Static method {@code method} of the class named {@code owner}; null when absent or failing. */
  @Nullable
  Object callStatic(String owner, String method, Object... args) {
    if (broken) {
      return null;
    }
    try {
      return invoke(Class.forName(owner), null, method, args);
    } catch (ClassNotFoundException | LinkageError e) {
      return fail(e);
    }
  }

  /** Static field {@code field} of the class named {@code owner}; null when absent. */
  @Nullable
  Object staticField(String owner, String field) {
    if (broken) {
      return null;
    }
    try {
      return Class.forName(owner).getField(field).get(null);
    } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
      return fail(e);
    }
  }

  /** Calls a void method; true when it ran. */
  boolean run(@Nullable Object target, String method, Object... args) {
    call(target, method, args);
    return target != null && !broken;
  }

  boolean isTrue(@Nullable Object target, String method, Object... args) {
    return Boolean.TRUE.equals(call(target, method, args));
  }

  @Nullable
  private Object invoke(Class<?> owner, @Nullable Object target, String method, Object[] args) {
    if (broken) {
      return null;
    }
    try {
      for (Method m : owner.getMethods()) {
        if (m.getName().equals(method) && m.getParameterCount() == args.length
            && fits(m.getParameterTypes(), args)) {
          // The declaring class may be a non-public implementation of a public interface.
          m.setAccessible(true);
          return m.invoke(target, args);
        }
      }
      throw new NoSuchMethodException(owner.getName() + "." + method);
    } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
      return fail(e);
    }
  }

  /** Each non-null argument is an instance of its parameter type (primitives boxed). */
  private static boolean fits(Class<?>[] types, Object[] args) {
    for (int i = 0; i < types.length; i++) {
      Class<?> type = MethodType.methodType(types[i]).wrap().returnType();
      if (args[i] != null && !type.isInstance(args[i])) {
        return false;
      }
    }
    return true;
  }

  @Nullable
  private Object fail(Throwable t) {
    broken = true;
    LOGGER.warn("{} compat disabled, its API changed", name, t);
    return null;
  }
}
