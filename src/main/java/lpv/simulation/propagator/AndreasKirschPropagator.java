/*
 * Computes one cell of a propagation pass over a grid of four-coefficient spherical-harmonic
 * vectors. propagate gathers light from the six axis neighbours of pos, writes the sum to out and
 * adds it to acc, so acc keeps a running total over iterations. Each neighbour's coefficients are
 * projected onto the direct face and four side faces of the receiving cell, and each projection is
 * re-emitted as a cosine lobe. The SH helpers order coefficients as (constant, y, z, x).
 */
package lpv.simulation.propagator;

import javax.vecmath.Matrix3f;
import javax.vecmath.Point3i;
import javax.vecmath.Vector2f;
import javax.vecmath.Vector3f;
import javax.vecmath.Vector4f;

import lpv.LPV;

public class AndreasKirschPropagator implements Propagator {

	public void propagate(LPV in, LPV out, LPV acc, LPV geometry, Point3i pos, int iteration) {
		
		Vector4f contribution = Prop_gatherContributions(in, pos);
		// On the first iteration the cell's own input is added too, so initially injected light
		// reaches out and acc.
		if (iteration == 0) {
			contribution.add(in.get(pos.x, pos.y, pos.z));
		}
		out.get(pos.x, pos.y, pos.z).set(contribution);
		acc.get(pos.x, pos.y, pos.z).add(contribution);
		
	}
	
	private Vector4f Prop_gatherContributions(
			LPV in,
			Point3i cellIndex) {
		
		Vector4f contribution = new Vector4f(0,0,0,0);
		// Gather from each neighbour.
		for (int neighbour = 0; neighbour < 6; neighbour++) {
			// Neighbour normal direction.
			// Get from table.
			// Get neighbour LPV for this direction.
			Matrix3f orientation = Prop_neighbourOrientations[neighbour];
			// The six orientations rotate +Z onto +Z, -Z, +X, -X, +Y and -Y, in that order.
			Vector3f mainDirection = new Vector3f(0, 0, 1);
			orientation.transform(mainDirection);
			// The source lies one step back along the direction, e.g. cell (3,3,3) with direction
			// +Z reads (3,3,2).
			Point3i neighbourIndex = new Point3i(
					(int)(cellIndex.x - mainDirection.x),
					(int)(cellIndex.y - mainDirection.y),
					(int)(cellIndex.z - mainDirection.z)
					);
			Vector4f neighbourCoeffs;
			if (neighbourIndex.x >= 0 && neighbourIndex.x < in.getWidth()
					&& neighbourIndex.y >= 0 && neighbourIndex.y < in.getHeight()
					&& neighbourIndex.z >= 0 && neighbourIndex.z < in.getDepth()) {
				neighbourCoeffs = new Vector4f(
						in.get(neighbourIndex.x, neighbourIndex.y, neighbourIndex.z));
			} else {
				// Neighbours outside the grid contribute nothing, so border cells receive light
				// only from inside.
				neighbourCoeffs = new Vector4f(0, 0, 0, 0);
			}
			// Reconstruct incident light from neighbour.

			// Face from which to gather directly.
			{
				float directFaceSubtendedSolidAngle = 0.127537130f;
				float sideFaceSubtendedSolidAngle = 0.134785580f;

				// A transmittance of 1 leaves every face unoccluded.
				float transmittanceValue = 1f;
				float reflectionValue = 0f;

				// Incoming light power for that face.
				float occludedDirectFaceContribution =
						transmittanceValue * 
						directFaceSubtendedSolidAngle;

				Vector4f mainDirectionCosineLobeSH = SH_evaluateCosineLobe_direct(mainDirection);
				Vector4f mainDirectionSH = SH_evaluate_direct(mainDirection);
				Vector4f tmp = new Vector4f(mainDirectionCosineLobeSH);
				// The neighbour's intensity toward the cell is its coefficients dotted with the SH
				// basis in that direction; it is not clamped, so a negative value adds the lobe
				// with flipped sign.
				tmp.scale(occludedDirectFaceContribution * neighbourCoeffs.dot(mainDirectionSH));
				contribution.add(tmp);

				for (int sideFace = 0; sideFace < 4; sideFace++) {

					// Get direction to evaluate neighbour's LPV.
					Vector3f evalDirection = Prop_getEvalSideDirection(sideFace, orientation);
					// Get direction to reproject result.
					Vector3f reprojDirection = Prop_getReprojSideDirection(sideFace, orientation);

					// Occlusion factors.
					float occludedSideFaceContribution =
							transmittanceValue *
							sideFaceSubtendedSolidAngle;
					// Light passing a side face is read along the tilted eval direction but
					// re-emitted along the lateral reproj direction, the side face's own axis.
					Vector4f reprojDirectionCosineLobeSH = SH_evaluateCosineLobe_direct(reprojDirection);
					Vector4f evalDirectionSH = SH_evaluate_direct(evalDirection);
					tmp = new Vector4f(reprojDirectionCosineLobeSH);
					tmp.scale(occludedSideFaceContribution * neighbourCoeffs.dot(evalDirectionSH));
					contribution.add(tmp);

				}

			}
			
		}
		
		return contribution;
		
	}
	
	/**
	 * Unit offsets to the four side faces in the face's local xy plane.
	 */
	private static final Vector2f[] Prop_side = new Vector2f[] {
		new Vector2f(1.0f, 0.0f),
		new Vector2f(0.0f, 1.0f),
		new Vector2f(-1.0f, 0.0f),
		new Vector2f(0.0f, -1.0f)
		};

	/**
	 * The two components have squares summing to 1, so the result is unit length before rotation.
	 */
	Vector3f Prop_getEvalSideDirection(int index, Matrix3f orientation) {
		final float smallComponent = 0.4472135f;
		final float bigComponent = 0.894427f;
		Vector2f side = Prop_side[index];
		Vector3f ret = new Vector3f(
				side.x * smallComponent,
				side.y * smallComponent,
				bigComponent);
		orientation.transform(ret);
		return ret;
	}
	
	/**
	 * Lateral axis from the cell centre toward side face index, rotated into world space.
	 */
	Vector3f Prop_getReprojSideDirection(int index, Matrix3f orientation) {
		Vector2f side = Prop_side[index];
		Vector3f ret = new Vector3f(
				side.x,
				side.y,
				0);
		orientation.transform(ret);
		return ret;
	}
	
	private static final float Pi = 3.14159250f;
	private static final float SH_c0 = 0.282094806f; // 1 / 2sqrt(pi)
	private static final float SH_c1 = 0.488602519f; // sqrt(3/pi) / 2

	private static final float   SH_cosLobe_c0 = 0.886226952f; // sqrt(pi) / 2
	private static final float   SH_cosLobe_c1 = 1.02332675f; // sqrt(pi/3)


	private static final Matrix3f[] Prop_neighbourOrientations = new Matrix3f[] {
		new Matrix3f(+1,0,0,0,+1,0,0,0,+1),
		new Matrix3f(-1,0,0,0,+1,0,0,0,-1),
		new Matrix3f(0,0,+1,0,+1,0,-1,0,0),
		new Matrix3f(0,0,-1,0,+1,0,+1,0,0),
		new Matrix3f(+1,0,0,0,0,+1,0,-1,0),
		new Matrix3f(+1,0,0,0,0,-1,0,+1,0),
		};

	private static Vector4f SH_evaluate(Vector3f direction) {
		direction = new Vector3f(direction);
		direction.normalize();
		return new Vector4f(
				SH_c0,
				-SH_c1 * direction.y,
				SH_c1 * direction.z,
				-SH_c1 * direction.x
				);
	}
	
	/**
	 * Skips normalizing, which is exact only for unit directions; the axis and side directions
	 * passed here are unit length.
	 */
	private static Vector4f SH_evaluate_direct(Vector3f direction) {
		return new Vector4f(
				SH_c0,
				-SH_c1 * direction.y,
				SH_c1 * direction.z,
				-SH_c1 * direction.x
			);
	}
	
	/**
	 * Vector4f variant: the constant term is weighted by w, the linear terms use x, y and z as
	 * given.
	 */
	private static Vector4f SH_evaluate(Vector4f direction) {
		return new Vector4f(
				SH_c0 * direction.w,
				-SH_c1 * direction.y,
				SH_c1 * direction.z,
				-SH_c1 * direction.x
				);
	}
	
	private static Vector4f SH_evaluateCosineLobe(Vector3f direction) {
		direction = new Vector3f(direction);
		direction.normalize();
		return new Vector4f(
				SH_cosLobe_c0,
				-SH_cosLobe_c1 * direction.y,
				SH_cosLobe_c1 * direction.z,
				-SH_cosLobe_c1 * direction.x
				);
	}
	
	// Like SH_evaluateCosineLobe, but without normalizing the direction.
	private static Vector4f SH_evaluateCosineLobe_direct(Vector3f direction) {
		return new Vector4f(
				SH_cosLobe_c0,
				-SH_cosLobe_c1 * direction.y,
				SH_cosLobe_c1 * direction.z,
				-SH_cosLobe_c1 * direction.x
				);
	}

	/**
	 * Same weighting as SH_evaluate(Vector4f), but with the cosine-lobe constants.
	 */
	private static Vector4f SH_evaluateCosineLobe_linear(Vector4f direction) {
		return new Vector4f(
				SH_cosLobe_c0 * direction.w,
				-SH_cosLobe_c1 * direction.y,
				SH_cosLobe_c1 * direction.z,
				-SH_cosLobe_c1 * direction.x
				);
	}

}
