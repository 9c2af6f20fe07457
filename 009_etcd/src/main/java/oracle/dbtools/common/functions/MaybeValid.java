package oracle.dbtools.common.functions;

import java.io.IOException;
import java.time.Clock;
import java.time.Instant;

/**
 * A value, or the exception that prevented getting it, and when either was got.
 */
public final class MaybeValid<T> {

  private final T value;
  private final Exception exception;
  private final Instant instant;

  private MaybeValid(T value, Exception exception, Instant instant) {
    this.value = value;
    this.exception = exception;
    this.instant = instant;
  }

  public static <T> MaybeValid<T> valid(Clock clock, T value) {
    return new MaybeValid<>(value, null, clock.instant());
  }

  public static <T> MaybeValid<T> invalid(Clock clock, Class<T> type, Exception exception) {
    return new MaybeValid<>(null, exception, clock.instant());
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

  public Instant instant() {
    return instant;
  }
}
