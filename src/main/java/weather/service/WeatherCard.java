/*
 * Holds the finished content of the ongoing weather notification as final fields, all set once in
 * the constructor; alert is the only field derived there rather than copied.
 */
package weather.service;

/** Content of the ongoing weather notification, built by WeatherNotifier. */
final public class WeatherCard {
	public final String text;
	public final String title;
	/**
	 * Expanded text; the alerts are appended to it as bulleted lines.
	 */
	public final String detail;
	public final int smallIcon;
	/**
	 * Large-icon foreground and the layer drawn under it; both bitmaps of the same size.
	 */
	public final int iconRes;
	public final int overlayRes;
	/**
	 * A color value, multiplied onto the large icon's squircle.
	 */
	public final int tint;
	public final String[] alerts;
	public final boolean alert;

	public WeatherCard( final long time, final String text, final String title, final String detail,
						final int smallIcon, final int statusIcon, final int iconRes, final int overlayRes,
						final int tint, final int conditionIcon, final String[] alerts ) {
		this.text = text;
		this.title = title;
		this.detail = detail;
		this.smallIcon = smallIcon;
		this.iconRes = iconRes;
		this.overlayRes = overlayRes;
		this.tint = tint;
		this.alerts = alerts;
		// A null alerts array throws NullPointerException here. An empty array gives alert false,
		// while two alerts, for example, give true.
		this.alert = alerts.length > 0;
	}
}
