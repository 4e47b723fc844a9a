/*
 * Lets a component hand over a Refreshable to be refreshed later.
 */
package weather.service;

public interface RefreshRegistrar {
  void register(Refreshable refreshable);
}
