/*
 * Wraps widget content in a container whose layout depends on the card background. When the
 * background is visible, a padded or unpadded color layout is used and receives the tint color
 * plus the cloud and precipitation images. When it is not visible, a clear layout is used. The
 * given views then become the container's only child.
 */
package weather.widgets.background;

import android.content.Context;
import android.widget.RemoteViews;

import com.rainbreak.apps.weather.base.R;

public final class BackgroundRenderer {

  public static RemoteViews wrap(final Context ctx,
      final RemoteViews views, final boolean forList,
      final CardBackground background) {

    boolean hasImage = background.visible;

    // A list widget gets the padded layout; anything else gets the unpadded one. This choice only
    // matters when the background is visible.
    int layoutId = forList ?
        R.layout.widget_container_color_padded :
        R.layout.widget_container_color_unpadded;

    RemoteViews container = new RemoteViews(ctx.getPackageName(),
        hasImage ? layoutId : R.layout.widget_container_clear);

    if (hasImage) {
      container.setInt(R.id.widget_bg, "setColorFilter", background.color);
      container.setImageViewResource(R.id.widget_bg_cloud, background.cloudId);
      container.setImageViewResource(R.id.widget_bg_precip, background.precipId);
    }

    container.removeAllViews(R.id.widget_container);
    container.addView(R.id.widget_container, views);

    return container;
  }
}
