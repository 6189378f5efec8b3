/*
 * Computes one propagation step for a cell by fetching its six face neighbours from the input
 * grid, multiplying each by the fixed 4x4 matrix for its side, summing the six products and
 * scaling the sum by the constructor's factor. The result overwrites the output cell and is added
 * to the accumulation cell, so repeated calls build a running total in acc.
 */
package lpv.simulation.propagator;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3i;
import javax.vecmath.Vector4f;

import lpv.LPV;

public class SSLPVPropagator implements Propagator {

	/**
	 * Shared static constants that are only read; px applies to the +x neighbour and mx to -x, and
	 * likewise for y and z. Each mirrored pair differs only in the signs of its off-diagonal
	 * entries.
	 */
	private final static Matrix4f px = new Matrix4f(
			0.16666667f, 0.0f, 0.0f, -0.036816794f,
			0.0f, 0.06982864f, 0.0f, 0.0f,
			0.0f, 0.0f, 0.06982864f, 0.0f,
			-0.23994379f, 0.0f, 0.0f, 0.061658796f
	);
	
	private final static Matrix4f mx = new Matrix4f(
			0.16666667f, 0.0f, 0.0f, 0.036816794f,
			0.0f, 0.06982864f, 0.0f, 0.0f,
			0.0f, 0.0f, 0.06982864f, 0.0f,
			0.23994379f, 0.0f, 0.0f, 0.061658796f 
	);
	
	private final static Matrix4f py = new Matrix4f(
			0.16666667f, -0.036816794f, 0.0f, 0.0f,
			-0.23994379f, 0.061658796f, 0.0f, 0.0f,
			0.0f, 0.0f, 0.06982864f, 0.0f,
			0.0f, 0.0f, 0.0f, 0.06982864f 
	);
	
	private final static Matrix4f my = new Matrix4f(
			0.16666667f, 0.036816794f, 0.0f, 0.0f,
			0.23994379f, 0.061658796f, 0.0f, 0.0f,
			0.0f, 0.0f, 0.06982864f, 0.0f,
			0.0f, 0.0f, 0.0f, 0.06982864f 
	);
	
	private final static Matrix4f pz = new Matrix4f(
			0.16666667f, 0.0f, -0.036816794f, 0.0f,
			0.0f, 0.06982864f, 0.0f, 0.0f,
			-0.23994379f, 0.0f, 0.061658796f, 0.0f,
			0.0f, 0.0f, 0.0f, 0.06982864f 
	);
	
	private final static Matrix4f mz = new Matrix4f(
			0.16666667f, 0.0f, 0.036816794f, 0.0f,
			0.0f, 0.06982864f, 0.0f, 0.0f,
			0.23994379f, 0.0f, 0.061658796f, 0.0f,
			0.0f, 0.0f, 0.0f, 0.06982864f 
	);	
	
	/**
	 * Multiplies the summed result; a factor of 0 makes every output zero.
	 */
	private float factor = 0.0f;
	
	public SSLPVPropagator(float factor) {
		this.factor = factor;
	}
	
	@Override
	public void propagate(LPV in, LPV out, LPV acc, LPV geometry, Point3i pos, int iteration) {
        
		// Neighbours outside the input grid read as zeros through texture.
		Point3i kUp = new Point3i(pos.x, pos.y + 1, pos.z);
		Point3i kDown = new Point3i(pos.x, pos.y - 1, pos.z);
		Point3i kFront = new Point3i(pos.x, pos.y, pos.z + 1);
		Point3i kBack = new Point3i(pos.x, pos.y, pos.z - 1);
		Point3i kRight = new Point3i(pos.x + 1, pos.y, pos.z);
		Point3i kLeft = new Point3i(pos.x - 1, pos.y, pos.z);
		
		Vector4f kUpSH = texture(in, kUp);
		Vector4f kDownSH = texture(in, kDown);
		
		Vector4f kRightSH = texture(in, kRight);
		Vector4f kLeftSH = texture(in, kLeft);
		
		Vector4f kFrontSH = texture(in, kFront);
		Vector4f kBackSH = texture(in, kBack);
		
		/// output = p0
		/// PX = p1, MX = p2, PY = p3, MY = p4, PZ = p5, MZ = p6
		/// out0 = p0 + p1 + p2 + p3 + p4 + p5 + p6 = prop1 + prop2 + prop3 + prop4 + prop5 + prop6
        Vector4f kRes = new Vector4f(0, 0, 0, 0);

        /* propagate X */ 
        px.transform(kRightSH);
        // Matrix4f.transform has already replaced kRightSH with the matrix product in place, which
        // leaves the grid untouched only because texture returned a copy.
        kRes.add(kRightSH); 
        mx.transform(kLeftSH); 
        kRes.add(kLeftSH);

        /* propagate Y */
        py.transform(kUpSH); 
        kRes.add(kUpSH); 
        my.transform(kDownSH); 
        kRes.add(kDownSH);

        /* propagate Z */ 
        pz.transform(kFrontSH); 
        kRes.add(kFrontSH); 
        mz.transform(kBackSH); 
        kRes.add(kBackSH); 
        // Scaling once after all six sums gives the same result as scaling each term.
        kRes.scale(factor);
        
		// The output cell is overwritten, while acc accumulates across calls.
		out.get(pos.x, pos.y, pos.z).set(kRes);
		acc.get(pos.x, pos.y, pos.z).add(kRes);		
        
	}
	
	
	
	/**
	 * Returns a copy of the input cell, or zeros outside the grid; the copy is needed because
	 * propagate transforms the returned vector in place.
	 */
	private Vector4f texture(LPV in, Point3i p) {
		
		if( (p.x >= 0 && p.x < in.getWidth()) &&
			(p.y >= 0 && p.y < in.getHeight()) &&
			(p.z >= 0 && p.z < in.getDepth()) ) {
			return new Vector4f(in.get(p.x, p.y, p.z));
		}
		
		return new Vector4f(0, 0, 0, 0);
	}

}
