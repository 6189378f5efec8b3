/*
 * Computes one cell of a propagation pass with its own cosine-lobe constants, a factor that scales
 * the evaluation, and negative flux clamped to zero. The public propagate clears the output cell,
 * lets the private overload add each of six axis neighbours' contributions into it, then adds the
 * total to the accumulation cell. The private overload reads the cell one step back along the
 * rotated +Z axis, projects its coefficients onto the direct face and four side faces, and
 * re-emits each as a cosine lobe.
 */
package lpv.simulation.propagator;

import javax.vecmath.Matrix3f;
import javax.vecmath.Point3i;
import javax.vecmath.Vector3f;
import javax.vecmath.Vector4f;

import lpv.LPV;

/**
 * A propagator with a configurable propagation factor.
 */
public class BenjaminThautPropagator implements Propagator {

	/**
	 * Factor of propagation.
	 */
	private float factor;

	/**
	 * SH basis constants in (constant, y, z, x) order; the y and x terms are negated, as in SH.
	 */
	private static final Vector4f SH_c = new Vector4f(
			0.282094806f, -0.488602519f, 0.488602519f, -0.488602519f);

	/**
	 * Cosine-lobe basis used for re-emission, in the same (constant, y, z, x) order and sign
	 * pattern as SH_c.
	 */
	private static final Vector4f SH_cosLobe_c = new Vector4f(
			0.25f,
			-0.5f,
			0.5f,
			-0.5f
		);

	/**
	 * Weights for the direct face and for each of the four side faces.
	 */
	private static final float directFaceSubtendedSolidAngle = 0.12753712f;
	private static final float sideFaceSubtendedSolidAngle = 0.13478556f;
	
	private static final float side1 = 0.4472136f; // sqrt(1/5)
	private static final float side2 = 0.8944272f; // sqrt(4/5) 
	
	/**
	 * Constructor - creates a new propagator with the specified propagation factor.
	 */
	public BenjaminThautPropagator(float factor) {
		this.factor = factor;
	}

	public void propagate(LPV input, LPV output, LPV accumulate, LPV geometry, Point3i pos, int iteration) {
		Vector4f o = output.get(pos.x, pos.y, pos.z);
		o.set(0, 0, 0, 0);
		// The six orientations rotate +Z onto +Z, -Z, +X, -X, +Y and -Y.
		Matrix3f[] dirs = new Matrix3f[] {
				new Matrix3f(+1, 0, 0, 0, +1, 0, 0, 0, +1),
				new Matrix3f(-1, 0, 0, 0, +1, 0, 0, 0, -1),
				new Matrix3f(0, 0, +1, 0, +1, 0, -1, 0, 0),
				new Matrix3f(0, 0, -1, 0, +1, 0, +1, 0, 0),
				new Matrix3f(+1, 0, 0, 0, 0, +1, 0, -1, 0),
				new Matrix3f(+1, 0, 0, 0, 0, -1, 0, +1, 0),
		};
		for (Matrix3f dir : dirs) {
			propagate(input, pos, dir, o);
		}
		accumulate.get(pos.x, pos.y, pos.z).add(o);
	}

	private Vector4f SH_evaluate(Vector3f dir) {
		return new Vector4f(
				SH_c.x,
				SH_c.y * dir.y,
				SH_c.z * dir.z,
				SH_c.w * dir.x
			);
	}

	private Vector4f SH_evaluateCosineLobe_direct(Vector3f dir) {
		return new Vector4f(
				SH_cosLobe_c.x,
				SH_cosLobe_c.y * dir.y,
				SH_cosLobe_c.z * dir.z,
				SH_cosLobe_c.w * dir.x
			);
	}

	private void propagate(LPV input, Point3i pos, Matrix3f orientation, Vector4f output) {
		
		// Main direction, evaluate previous SH in opposite direction by rotation to align normal to +Z.
		// Compute incoming light value and reproject along normal.
		Vector3f mainDirection = new Vector3f(0, 0, 1);
		orientation.transform(mainDirection);
		Vector3f dirRangeMul = new Vector3f(mainDirection);
		// The factor scales only the direction, so only the three linear SH terms grow; factor 2
		// doubles the y, z and x terms but leaves the constant at 0.282094806.
		dirRangeMul.scale(factor);
		Vector4f mainDirectionSH = SH_evaluate(dirRangeMul);
		Vector4f mainDirectionHemi = SH_evaluateCosineLobe_direct(mainDirection); // Cosine for reflected light.
		
		// Example: direction -X at pos (3,3,3) reads neighbour (4,3,3).
		Point3i loadPos = new Point3i(
				pos.x - (int) mainDirection.x,
				pos.y - (int) mainDirection.y,
				pos.z - (int) mainDirection.z);
		if (loadPos.x < 0 || loadPos.x >= input.getWidth() ||
				loadPos.y < 0 || loadPos.y >= input.getHeight() ||
				loadPos.z < 0 || loadPos.z >= input.getDepth()) {
			// A neighbour outside the grid skips this whole direction, adding nothing to output.
			return;
		}
		Vector4f neighbour = input.get(loadPos.x, loadPos.y, loadPos.z);
		// Negative projections are clamped to zero, so they add no lobe.
		float flux = Math.max(0, mainDirectionSH.dot(neighbour));
		Vector4f result = new Vector4f(mainDirectionHemi);
		result.scale(flux * directFaceSubtendedSolidAngle);
		
		// side1 squared plus side2 squared is 1, so this is a unit direction; light is read along
		// it but re-emitted along the lateral axis (1,0,0).
		Vector3f sideDirection = new Vector3f(side1, 0, side2);
		orientation.transform(sideDirection);
		Vector3f reproDirection = new Vector3f(1, 0, 0);
		orientation.transform(reproDirection);
		Vector4f sideDirectionSH = SH_evaluate(sideDirection);
		// Here the factor scales the whole SH vector, constant term included, unlike the main
		// direction.
		sideDirectionSH.scale(factor);
		Vector4f sideDirectionHemi = SH_evaluateCosineLobe_direct(reproDirection); // Cosine for reflected light.
		flux = Math.max(0, sideDirectionSH.dot(neighbour));
		Vector4f contribution = new Vector4f(sideDirectionHemi);
		contribution.scale(flux * sideFaceSubtendedSolidAngle);
		result.add(contribution);
		
		// Same steps for the -X, then +Y and -Y side faces in local coordinates.
		sideDirection = new Vector3f(-side1, 0, side2);
		orientation.transform(sideDirection);
		reproDirection = new Vector3f(-1, 0, 0);
		orientation.transform(reproDirection);
		sideDirectionSH = SH_evaluate(sideDirection);
		sideDirectionSH.scale(factor);
		sideDirectionHemi = SH_evaluateCosineLobe_direct(reproDirection); // Cosine for reflected light.
		flux = Math.max(0, sideDirectionSH.dot(neighbour));
		contribution = new Vector4f(sideDirectionHemi);
		contribution.scale(flux * sideFaceSubtendedSolidAngle);
		result.add(contribution);

		sideDirection = new Vector3f(0, side1, side2);
		orientation.transform(sideDirection);
		reproDirection = new Vector3f(0, 1, 0);
		orientation.transform(reproDirection);
		sideDirectionSH = SH_evaluate(sideDirection);
		sideDirectionSH.scale(factor);
		sideDirectionHemi = SH_evaluateCosineLobe_direct(reproDirection); // Cosine for reflected light.
		flux = Math.max(0, sideDirectionSH.dot(neighbour));
		contribution = new Vector4f(sideDirectionHemi);
		contribution.scale(flux * sideFaceSubtendedSolidAngle);
		result.add(contribution);

		sideDirection = new Vector3f(0, -side1, side2);
		orientation.transform(sideDirection);
		reproDirection = new Vector3f(0, -1, 0);
		orientation.transform(reproDirection);
		sideDirectionSH = SH_evaluate(sideDirection);
		sideDirectionSH.scale(factor);
		sideDirectionHemi = SH_evaluateCosineLobe_direct(reproDirection); // Cosine for reflected light.
		flux = Math.max(0, sideDirectionSH.dot(neighbour));
		contribution = new Vector4f(sideDirectionHemi);
		contribution.scale(flux * sideFaceSubtendedSolidAngle);
		result.add(contribution);

		// Adds into the caller's sum rather than replacing it, so the six directions accumulate.
		output.add(result);
	}

}
