/*
 * A component that can update itself given a Context.
 */
package weather.service;

import android.content.Context;

public interface Refreshable {
  void refresh(Context context);
}
