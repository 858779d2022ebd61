/*
 * Receives picked date and time parts, then a trip-preparation signal.
 */
package dk.oblarel.ntapp.views;

public interface ITimePickerCallback {
	void onDateSet(int year, int month, int day);

	void onTimeSet(int hour, int minute, int seconds);

	void onDoPrepareTrip(boolean timeChanged);
}
