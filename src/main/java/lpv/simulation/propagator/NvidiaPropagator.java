/*
 * Propagates light into one cell from its six axis neighbours. The constructor precomputes, for
 * each neighbour and each of the cell's six faces, a unit direction from the neighbour's centre to
 * that face and a solid-angle weight. For each neighbour, propagate averages four geometry samples
 * to get an occlusion estimate. It then evaluates the neighbour's coefficients along each
 * precomputed direction and reprojects the weighted, occluded flux through that face's cosine
 * lobe. The summed result replaces the cell in out and is added to acc. If copyInjected is set,
 * iteration 0 also adds the cell's injected values.
 */
package lpv.simulation.propagator;

import javax.vecmath.Point3i;
import javax.vecmath.Vector3f;
import javax.vecmath.Vector4f;

import lpv.LPV;
import lpv.SH;

public class NvidiaPropagator implements Propagator {
    private float factor;
    /**
     * Holds 36 entries indexed neighbor * 6 + face; the constructor fills it and propagate only
     * reads it.
     */
    private PropagateConsts[] g_propagateValues;
    private boolean copyInjected;

    /**
     * neighborOffset gives the neighbour's cell offset with w = 1; x, y, z give the unit direction
     * from the neighbour's centre to the face centre.
     */
    private static class PropagateConsts {

        Vector4f neighborOffset;
        float solidAngle;
        float x;
        float y;
        float z;
    }
    /**
     * The index order (+z, +x, -z, -x, +y, -y) is used both as neighbour index and face index, and
     * it must match the neighbor == n branches in propagate.
     */
    private static final Point3i[] offsets = {
        new Point3i(0, 0, 1),
        new Point3i(1, 0, 0),
        new Point3i(0, 0, -1),
        new Point3i(-1, 0, 0),
        new Point3i(0, 1, 0),
        new Point3i(0, -1, 0)
    };
    
    /**
     * These lobes are computed once per class and are indexed by face, so face i reprojects along
     * offsets[i].
     */
    private static final Vector4f[] faceCoeffs = {
        SH.clampedCosineLobe(offsets[0]),
        SH.clampedCosineLobe(offsets[1]),
        SH.clampedCosineLobe(offsets[2]),
        SH.clampedCosineLobe(offsets[3]),
        SH.clampedCosineLobe(offsets[4]),
        SH.clampedCosineLobe(offsets[5])
    };

    public NvidiaPropagator(float factor, boolean copyInjected) {
        this.factor = factor;
        this.copyInjected = copyInjected;
        
        g_propagateValues = new PropagateConsts[6 * 6];
        for(int i = 0; i < g_propagateValues.length; i++)
            g_propagateValues[i] = new PropagateConsts();

        for (int neighbor = 0; neighbor < 6; neighbor++) {
            Vector3f neighborCellCenter = new Vector3f(offsets[neighbor].x, offsets[neighbor].y, offsets[neighbor].z);
            for (int face = 0; face < 6; face++) {
                Vector3f facePosition = new Vector3f(offsets[face].x, offsets[face].y, offsets[face].z);
                facePosition.scale(0.5f);
                Vector3f vecFromNCC = new Vector3f(facePosition);
                vecFromNCC.sub(neighborCellCenter);
                // The face centre is half a cell along offsets[face]. Taking neighbour (0,0,1),
                // the faces give these distances: (0,0,0.5) is 0.5 away (shared face), (0,0,-0.5)
                // is 1.5 away (opposite face), and (0.5,0,0) is sqrt(0.25 + 1) ≈ 1.118 away (side
                // face).
                float length = vecFromNCC.length();
                vecFromNCC.scale(1.0f / length);

                // The offset is the same for all six faces of a neighbour, so propagate reads it
                // from the face 0 entry only.
                g_propagateValues[neighbor * 6 + face].neighborOffset = new Vector4f(
                        neighborCellCenter.x,
                        neighborCellCenter.y,
                        neighborCellCenter.z,
                        1.0f);
                g_propagateValues[neighbor * 6 + face].x = vecFromNCC.x;
                g_propagateValues[neighbor * 6 + face].y = vecFromNCC.y;
                g_propagateValues[neighbor * 6 + face].z = vecFromNCC.z;

                // The solid angle depends on the distance from the neighbor cell
                // center to the face: the face shared with the neighbor gets none,
                // the opposite face and the side faces get approximate constants.
                if (length <= 0.5f) {
                    g_propagateValues[neighbor * 6 + face].solidAngle = 0.0f;
                } // shared face
                else if (length >= 1.5f) {
                    g_propagateValues[neighbor * 6 + face].solidAngle = 0.031884280f;
                } // opposite face
                else {
                    g_propagateValues[neighbor * 6 + face].solidAngle = 0.033695597f;
                } // side face
            }
        }
    }

    @Override
    public void propagate(LPV in, LPV out, LPV acc, LPV geometry, Point3i pos, int iteration) {
// Geometry volume samples around the cell
        Vector4f[] GV = {
            new Vector4f(),
            new Vector4f(),
            new Vector4f(),
            new Vector4f(),
            new Vector4f(),
            new Vector4f(),
            new Vector4f(),
            new Vector4f()
        };

// Grab neighbour values. 
        loadOffsetTexValue(geometry, pos, new Vector4f(0.0f, 0.0f, 0.0f, 1.0f), GV[0]);
        // GV holds the geometry at pos and at the seven cells offset by -1 on any subset of the
        // axes, which forms a 2x2x2 block.
        loadOffsetTexValue(geometry, pos, new Vector4f(0.0f, 0.0f, -1.0f, 1.0f), GV[1]);

        // Edge and corner offsets
        loadOffsetTexValue(geometry, pos, new Vector4f(0.0f, -1.0f, 0.0f, 1.0f), GV[2]);
        loadOffsetTexValue(geometry, pos, new Vector4f(-1.0f, 0.0f, 0.0f, 1.0f), GV[3]);
        loadOffsetTexValue(geometry, pos, new Vector4f(-1.0f, -1.0f, 0.0f, 1.0f), GV[4]);
        loadOffsetTexValue(geometry, pos, new Vector4f(-1.0f, 0.0f, -1.0f, 1.0f), GV[5]);
        loadOffsetTexValue(geometry, pos, new Vector4f(0.0f, -1.0f, -1.0f, 1.0f), GV[6]);
        loadOffsetTexValue(geometry, pos, new Vector4f(-1.0f, -1.0f, -1.0f, 1.0f), GV[7]);

        Vector4f SHCoefficients = new Vector4f(0.0f, 0.0f, 0.0f, 0.0f);
        int index = 0;

        // For each neighboring cell
        for (int neighbor = 0; neighbor < 6; neighbor++) {
            // Load the incoming SH data
            Vector4f inSHCoefficients = new Vector4f(0.0f, 0.0f, 0.0f, 0.0f);
            Vector4f neighborOffset = g_propagateValues[neighbor * 6].neighborOffset;
            loadOffsetTexValue(in, pos, neighborOffset, inSHCoefficients);

            // Average the four geometry samples around the face toward this neighbor.
            Vector4f GVSHCoefficients = new Vector4f(0.0f, 0.0f, 0.0f, 0.0f);

            // Each branch picks the four block samples that share one coordinate on this
            // neighbour's axis. +x takes those with x offset 0 (0, 1, 2, 6) and -x those with x
            // offset -1 (3, 4, 5, 7); y and z follow the same rule.
            if (neighbor == 1) // +x
            {
                GVSHCoefficients.add(GV[6]);
                GVSHCoefficients.add(GV[1]);
                GVSHCoefficients.add(GV[2]);
                GVSHCoefficients.add(GV[0]);
            } else if (neighbor == 3) // -x
            {
                GVSHCoefficients.add(GV[7]);
                GVSHCoefficients.add(GV[5]);
                GVSHCoefficients.add(GV[4]);
                GVSHCoefficients.add(GV[3]);
            } else if (neighbor == 4) // +y
            {
                GVSHCoefficients.add(GV[0]);
                GVSHCoefficients.add(GV[3]);
                GVSHCoefficients.add(GV[1]);
                GVSHCoefficients.add(GV[5]);
            } else if (neighbor == 5) // -y
            {
                GVSHCoefficients.add(GV[2]);
                GVSHCoefficients.add(GV[4]);
                GVSHCoefficients.add(GV[6]);
                GVSHCoefficients.add(GV[7]);
            } else if (neighbor == 0) // +z
            {
                GVSHCoefficients.add(GV[0]);
                GVSHCoefficients.add(GV[3]);
                GVSHCoefficients.add(GV[2]);
                GVSHCoefficients.add(GV[4]);
            } else if (neighbor == 2) // -z
            {
                GVSHCoefficients.add(GV[1]);
                GVSHCoefficients.add(GV[5]);
                GVSHCoefficients.add(GV[6]);
                GVSHCoefficients.add(GV[7]);
            }

            // The 0.25 scale turns the sum of four samples into their mean.
            GVSHCoefficients.scale(0.25f);

            // Project the incoming flux onto each of the 6 faces of this cell.
            for (int face = 0; face < 6; face++) {
                // index advances once per face inside each neighbour, so it runs 0..35 in step
                // with neighbor * 6 + face.
                Vector3f dir = new Vector3f();
                dir.x = g_propagateValues[index].x;
                dir.y = g_propagateValues[index].y;
                dir.z = g_propagateValues[index].z;

                dir.normalize();

                // Look up solid angle
                float solidAngle = g_propagateValues[index].solidAngle;

                // SH basis evaluated in the direction from the neighbor to the face
                Vector4f dirSH = SH.construct(dir.x, dir.y, dir.z);

                float inFlux = 0;
                
                    // The occlusion is clamped to [0, 1], so geometry can block this path entirely
                    // but never amplify it.
                    float occlusion = 1.0f - Math.max(0, Math.min(1, GVSHCoefficients.dot(dirSH)));
                    // The written-out sum is the dot product of the neighbour's coefficients with
                    // the basis in this direction; negative radiance is clamped to zero.
                    float flux = occlusion * solidAngle * Math.max(0,(inSHCoefficients.x*dirSH.x +
				  		                           inSHCoefficients.y*dirSH.y +
					                                   inSHCoefficients.z*dirSH.z +
					                                   inSHCoefficients.w*dirSH.w));
                    inFlux += flux;

                    Vector4f coeffs = faceCoeffs[face];
                    
                    // inFlux starts at zero for each face, so it ends up as flux * factor.
                    inFlux *= factor;

                    SHCoefficients.add(new Vector4f(inFlux * coeffs.x, inFlux * coeffs.y, inFlux * coeffs.z, inFlux * coeffs.w));

                index++;
            }
        }

        // The injected values are added after scaling by factor, so they enter out and acc
        // unscaled.
        if (copyInjected && iteration == 0) {
            SHCoefficients.add(in.get(pos.x, pos.y, pos.z)); // copy injected values
        }

        out.get(pos.x, pos.y, pos.z).set(SHCoefficients);
        acc.get(pos.x, pos.y, pos.z).add(SHCoefficients); // accumulate result
    }

    /**
     * The float offset components are cast to int; the offsets used here are whole numbers, so
     * nothing is lost. set copies the components, so the caller's vector does not alias the
     * volume's storage.
     */
    private void loadOffsetTexValue(LPV in, Point3i pos, Vector4f neighborOffset, Vector4f inSHCoefficients) {
        int x = (int)(pos.x + neighborOffset.x);
        int y = (int)(pos.y + neighborOffset.y);
        int z = (int)(pos.z + neighborOffset.z);
        inSHCoefficients.set(in.get(x, y, z));
    }
}
