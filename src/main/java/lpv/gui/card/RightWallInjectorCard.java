package lpv.gui.card;

import lpv.simulation.injector.Injector;
import lpv.simulation.injector.WallInjector;

/**
 * Card that builds a right wall injector.
 */
public class RightWallInjectorCard extends WallInjectorCard {

	@Override
	protected Injector createInjector(int offset, float strength) {
		return new WallInjector.Right(offset, strength);
	}

}
