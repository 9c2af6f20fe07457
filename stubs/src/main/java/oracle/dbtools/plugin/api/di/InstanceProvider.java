/* Plain stand-in of the injection container. */
package oracle.dbtools.plugin.api.di;

/**
 * Plain stand-in of the injection container's provider: the instances a qualifier selects.
 */
public interface InstanceProvider<T> extends Iterable<T> {
}
