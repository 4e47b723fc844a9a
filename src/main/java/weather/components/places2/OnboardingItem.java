/*
 * Onboarding tip row with a fixed layout and no data to bind.
 */
package weather.components.places2;

import com.rainbreak.apps.weather.base.R;

public final class OnboardingItem extends Item {
	public OnboardingItem() {
		super(R.layout.nav_item_onboarding_places);
	}
}
