/*
 * Supplies a click listener that, on each click, builds a WebView in the anchor view's context,
 * loads detailText into it as a URL and shows it in a new AlertDialog.
 */
package weather.components.dialogs;

import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;

/**
 * Shows the details of a weather alert: the page its detail link points at.
 */
public final class AlertDetailsDialog {

    /**
     * Click handler that opens the details dialog in the anchor's context.
     */
    public static final class Content implements View.OnClickListener {

        private final String detailText;
        private final View anchor;

        public Content(final String detailText, final View anchor) {
            this.detailText = detailText;
            this.anchor = anchor;
        }

        @Override
        public void onClick(final View v) {
            // The anchor's context, not the clicked view's, hosts both the WebView and the dialog,
            // so the anchor must belong to an activity for the dialog to show.
            final WebView page = new WebView(this.anchor.getContext());
            // detailText goes straight to loadUrl, so it must be a complete URL.
            page.loadUrl(this.detailText);
            new AlertDialog.Builder(this.anchor.getContext())
                    .setView(page)
                    .show();
        }
    }
}
