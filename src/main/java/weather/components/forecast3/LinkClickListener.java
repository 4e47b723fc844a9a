/*
 * Opens a URL in whatever activity handles ACTION_VIEW when a view is clicked, and starts it from
 * the anchor view's context. Failures, such as no matching activity, are printed and then ignored.
 */
package weather.components.forecast3;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

public final class LinkClickListener implements View.OnClickListener {

    final String url;
    final View anchor;

    public LinkClickListener(final String url, final View anchor) {
        this.url = url;
        this.anchor = anchor;
    }

    @Override
    public final void onClick(final View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        try {
            anchor.getContext().startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
