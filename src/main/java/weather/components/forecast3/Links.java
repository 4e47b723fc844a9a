/*
 * Holds no members, so it offers nothing that can be called.
 */
package weather.components.forecast3;

public final class Links {
}
