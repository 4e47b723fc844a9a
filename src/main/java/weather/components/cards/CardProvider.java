package weather.components.cards;

import weather.forecast.UnitSystem;

/**
 * Specifies behavior to construct views displayed in the current conditions card.
 */
public interface CardProvider {

    /**
     * Construct a view to display this as a card.
     * @param unit A UnitSystem, used to format units.
     * @return A HUD item representing this item, for display.
     */
    HudItem build(UnitSystem unit);
}
