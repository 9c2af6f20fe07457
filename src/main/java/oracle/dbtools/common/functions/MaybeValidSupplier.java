package oracle.dbtools.common.functions;

import java.util.function.Supplier;

/**
 * Supplies a value or the exception that prevented getting it; it never throws.
 */
public interface MaybeValidSupplier<T> extends Supplier<MaybeValid<T>> {

  @Override
  MaybeValid<T> get();
}
