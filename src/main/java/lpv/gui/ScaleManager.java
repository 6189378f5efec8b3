/*
 * Holds one float scale and notifies every registered observer on each setScale call, even when
 * the value is unchanged.
 */
package lpv.gui;

import java.util.Observable;

public class ScaleManager extends Observable {
	private float scale;
	
	public ScaleManager(float initialScale) {
		super();
		this.scale = initialScale;
	}
	
	public void setScale(float scale) {
		this.scale = scale;
		this.setChanged();
		this.notifyObservers();
	}

	public float getScale() {
		return scale;
	}
}
