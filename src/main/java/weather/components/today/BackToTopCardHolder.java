package weather.components.today;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.rainbreak.apps.weather.base.R;

import weather.components.RecyclerViewProvider;
import weather.forecast.WeatherState;

/**
 * Footer card with a link back to the top of the stream.
 */
public final class BackToTopCardHolder extends TodayCardHolder {
	/**
	 * Kept so each click looks up the current RecyclerView, not one captured when the card was
	 * created.
	 */
	private RecyclerViewProvider host;

	public BackToTopCardHolder(ViewGroup parent, RecyclerViewProvider host) {
		super(parent, R.layout.footer_back_to_top);
		this.host = host;
		// Add hook for back to top quicklink
		itemView.findViewById(R.id.footer_link_top)
				.setOnClickListener(backToTopClick);
	}

	/**
	 * The link is static, so there is nothing to bind.
	 */
	@Override
	protected final void bind(WeatherState weather, long updateTime) {
	}

	private final View.OnClickListener backToTopClick
			= new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			RecyclerView rv = host.getRecyclerView();
			// Scroll to top of recyclerview
			rv.smoothScrollToPosition(0);
		}
	};
}
