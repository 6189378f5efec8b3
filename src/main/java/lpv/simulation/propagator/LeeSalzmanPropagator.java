/*
 * Computes one cell of a propagation step by gathering from the six axis-aligned neighbours of pos
 * in the in volume, clamping each contribution at zero, and adding it to a fixed pair of output
 * coefficients chosen by axis. The geometry volume is not read. The sum is scaled by factor. On
 * iteration 0 the cell's own injected values are added unscaled. The result is left in out and
 * also added to acc.
 */
package lpv.simulation.propagator;

import javax.vecmath.Point3i;
import javax.vecmath.Vector2f;
import javax.vecmath.Vector4f;

import lpv.LPV;

public class LeeSalzmanPropagator implements Propagator {
    private float factor;
    
    public LeeSalzmanPropagator(float factor) {
        this.factor = factor;
    }
    
    @Override
    public void propagate(LPV in, LPV out, LPV acc, LPV geometry, Point3i pos, int iteration) {
        // Each axis reuses one of these pairs: the "2" pair weights the neighbour's first
        // coefficient against its axis coefficient, and the "h" pair is the output written back.
        Vector2f coeffsmh = new Vector2f(0.25f, -0.375f);
        Vector2f coeffsph = new Vector2f(0.25f, 0.375f);
        Vector2f coeffsm2 = new Vector2f(1.0f, -1.5f);
        Vector2f coeffsp2 = new Vector2f(1.0f, 1.5f);
        
        // o is the vector out.get returns for this cell; it is zeroed and then filled in place, so
        // there is no final set call.
        Vector4f o = out.get(pos.x, pos.y, pos.z);
        o.set(0, 0, 0, 0);
        
        Vector4f i;
        float f;
        
        // Y+
        Point3i tc = new Point3i(pos.x, pos.y + 1, pos.z);

        // Neighbours outside the volume are skipped, so cells on the border gather from fewer than
        // six sides.
        if(tc.x >= 0 && tc.x < in.getWidth() && tc.y >= 0 && tc.y < in.getHeight() && tc.z >= 0 && tc.z < in.getDepth()) {
            i = in.get(tc.x, tc.y, tc.z);
            i = new Vector4f(i.x+0.5f,i.y+0.5f,i.z+0.5f,i.w+0.5f);
            // The +0.5 shift and the bias cancel for an empty neighbour: with all zeros, i.x = i.y
            // = 0.5 and f = max(0, 0.5 - 0.75 + 0.25) = 0, so an empty cell adds nothing.
            f = Math.max(0, coeffsm2.dot(new Vector2f(i.x,i.y))+(0.5f-.25f));
            o.add(new Vector4f(coeffsmh.x*f, coeffsmh.y*f, 0, 0));
        }
        
        // Y-
        
        tc = new Point3i(pos.x, pos.y - 1, pos.z);

        if(tc.x >= 0 && tc.x < in.getWidth() && tc.y >= 0 && tc.y < in.getHeight() && tc.z >= 0 && tc.z < in.getDepth()) {
            i = in.get(tc.x, tc.y, tc.z);
            i = new Vector4f(i.x+0.5f,i.y+0.5f,i.z+0.5f,i.w+0.5f);
            // The same check holds with the plus pair: 0.5 + 0.75 - 1.25 = 0 for an empty
            // neighbour.
            f = Math.max(0, coeffsp2.dot(new Vector2f(i.x,i.y))-(1.0f+.25f));
            o.add(new Vector4f(coeffsph.x*f, coeffsph.y*f, 0, 0));
        }
        
        // X+
        
        tc = new Point3i(pos.x + 1, pos.y, pos.z);

        if(tc.x >= 0 && tc.x < in.getWidth() && tc.y >= 0 && tc.y < in.getHeight() && tc.z >= 0 && tc.z < in.getDepth()) {
            i = in.get(tc.x, tc.y, tc.z);
            i = new Vector4f(i.x+0.5f,i.y+0.5f,i.z+0.5f,i.w+0.5f);
            f = Math.max(0, coeffsm2.dot(new Vector2f(i.x,i.w))+(0.5f-.25f));
            o.add(new Vector4f(coeffsmh.x*f, 0, 0, coeffsmh.y*f));
        }
        
        // X-
        
        tc = new Point3i(pos.x - 1, pos.y, pos.z);

        if(tc.x >= 0 && tc.x < in.getWidth() && tc.y >= 0 && tc.y < in.getHeight() && tc.z >= 0 && tc.z < in.getDepth()) {
            i = in.get(tc.x, tc.y, tc.z);
            i = new Vector4f(i.x+0.5f,i.y+0.5f,i.z+0.5f,i.w+0.5f);
            f = Math.max(0, coeffsp2.dot(new Vector2f(i.x,i.w))-(1.0f+.25f));
            o.add(new Vector4f(coeffsph.x*f, 0, 0, coeffsph.y*f));
        }
        
        // Z+
        
        tc = new Point3i(pos.x, pos.y, pos.z + 1);

        if(tc.x >= 0 && tc.x < in.getWidth() && tc.y >= 0 && tc.y < in.getHeight() && tc.z >= 0 && tc.z < in.getDepth()) {
            i = in.get(tc.x, tc.y, tc.z);
            i = new Vector4f(i.x+0.5f,i.y+0.5f,i.z+0.5f,i.w+0.5f);
            f = Math.max(0, coeffsp2.dot(new Vector2f(i.x,i.z))-(1.0f+.25f));
            o.add(new Vector4f(coeffsph.x*f, 0, coeffsph.y*f, 0));
        }
        
        // Z-
        
        tc = new Point3i(pos.x, pos.y, pos.z - 1);

        if(tc.x >= 0 && tc.x < in.getWidth() && tc.y >= 0 && tc.y < in.getHeight() && tc.z >= 0 && tc.z < in.getDepth()) {
            i = in.get(tc.x, tc.y, tc.z);
            i = new Vector4f(i.x+0.5f,i.y+0.5f,i.z+0.5f,i.w+0.5f);
            f = Math.max(0, coeffsm2.dot(new Vector2f(i.x,i.z))+(0.5f-.25f));
            o.add(new Vector4f(coeffsmh.x*f, 0, coeffsmh.y*f, 0));
        }
        
        // Scale by the propagation factor
        o.scale(factor);
        
        // The injected values are added after the factor scaling, so the initial light enters out
        // and acc at full strength.
        if(iteration == 0)
            o.add(in.get(pos.x, pos.y, pos.z)); // copy injected values
        
        // acc keeps the running total over all iterations, while out holds only this iteration's
        // result.
        acc.get(pos.x, pos.y, pos.z).add(o); // accumulate result
    }
}
