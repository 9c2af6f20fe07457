package oracle.dbtools.common.functions;

import java.io.IOException;
import java.time.Clock;

/**
 * A value, or the exception that prevented getting it.
 */
public final class MaybeValid<T> {

  private final T value;
  private final Exception exception;

  private MaybeValid(T value, Exception exception) {
    this.value = value;
    this.exception = exception;
  }

  public static <T> MaybeValid<T> valid(Clock clock, T value) {
    return new MaybeValid<>(value, null);
  }

  public static <T> MaybeValid<T> invalid(Clock clock, Class<T> type, Exception exception) {
    return new MaybeValid<>(null, exception);
  }

  /**
   * The value.
   *
   * @throws IOException the exception held, wrapped unless it is an IOException
   */
  public T value() throws IOException {
    if (exception instanceof IOException) {
      throw (IOException) exception;
    } else if (exception != null) {
      throw new IOException(exception);
    }
    return value;
  }
}
