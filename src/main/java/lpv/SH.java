/*
 * Builds four-component vectors from a direction and measures how far two such vectors differ.
 * clampedCosineLobe scales the same terms as construct by π for the constant term and by 2π/3 for
 * the three direction terms. Both error helpers rest on the largest absolute component, and
 * LPV.getError uses them to compare stored coarse cells with a fresh box filter.
 */
package lpv;

import javax.vecmath.Point3i;
import javax.vecmath.Vector3f;
import javax.vecmath.Vector4f;

public class SH {
	
	public static Vector4f construct(float x, float y, float z) {
		// The components are stored in the order constant, y, z, x, with y and x negated.
		return new Vector4f(
                0.282094791774f, 
                -0.488602511903f * y,
                0.488602511903f * z,
                -0.488602511903f * x
                );
	}
	
	public static Vector4f clampedCosineLobe(Point3i p) {
		return clampedCosineLobe(p.x, p.y, p.z);
	}
	
	public static Vector4f clampedCosineLobe(float x, float y, float z) {
		float fPI = (float)Math.PI;
	    return new Vector4f(
	    		fPI * 0.282094791774f,
	            2f * fPI / 3f * -0.488602511903f * y,
	            2f * fPI / 3f * 0.488602511903f * z,
	            2f * fPI / 3f * -0.488602511903f * x
	            );
	}
	
	public static Vector4f clampedCosineLobe(Vector3f dir) {
		return clampedCosineLobe(dir.x, dir.y, dir.z);
	}
	
	public static float infNorm(Vector4f v) {
		return Math.max(Math.max(Math.abs(v.x), Math.abs(v.y)), Math.max(Math.abs(v.z), Math.abs(v.w)));
	}
	
	public static float absoluteError(Vector4f approx, Vector4f real) {
		Vector4f diff = new Vector4f(approx); 
		diff.sub(real);
		return infNorm(diff);
	}
	
	public static float relativeError(Vector4f approx, Vector4f real) {
		float in = infNorm(approx);
		// Near-zero vectors count as no relative error rather than dividing by a tiny norm. For
		// example, approx (2,0,0,0) and real (1.5,0,0,0) give absolute 0.5 and relative 0.25.
		return Math.abs(in) < 1e-4f ? 0 : absoluteError(approx, real)/in;
	}
}
