package lpv.gui.card;

import lpv.simulation.injector.Injector;
import lpv.simulation.injector.WallInjector;

/**
 * Card that builds a left wall injector.
 */
public class LeftWallInjectorCard extends WallInjectorCard {

	@Override
	protected Injector createInjector(int offset, float strength) {
		return new WallInjector.Left(offset, strength);
	}

}
