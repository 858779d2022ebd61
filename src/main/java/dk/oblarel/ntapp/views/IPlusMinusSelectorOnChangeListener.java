/*
 * Callback that receives the selector's clamped counter after each setCounter call.
 */
package dk.oblarel.ntapp.views;

public interface IPlusMinusSelectorOnChangeListener {
	void onChange(int newValue);
}
