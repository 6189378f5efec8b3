package lpv.simulation.propagator;

import javax.vecmath.Point3i;
import javax.vecmath.Vector2f;
import javax.vecmath.Vector3f;
import javax.vecmath.Vector4f;

import lpv.LPV;

/**
 * Gathers from all 26 surrounding cells, diagonals included, and does not consult the geometry
 * volume.
 */
public class ExperimentalPropagator implements Propagator {
    private float factor;
    
    public ExperimentalPropagator(float factor) {
        this.factor = factor;
    }
    
    @Override
    public void propagate(LPV in, LPV out, LPV acc, LPV geometry, Point3i pos, int iteration) {
        Vector4f pixelCoeffs = new Vector4f(0, 0, 0, 0);

        for(int x = -1; x <= 1; x++)
        for(int y = -1; y <= 1; y++)
        for(int z = -1; z <= 1; z++) {
            // The cell's own position is skipped; its injected light is handled separately below.
            if(x != 0 || y != 0 || z != 0) {
                IVPropagateDir(pixelCoeffs, in, pos, new Point3i(x, y, z));
            }
        }
        
        pixelCoeffs.scale(factor);
        
        // Injected values go straight into acc, so out holds only light propagated from
        // neighbours.
        if(iteration == 0)
            acc.get(pos.x, pos.y, pos.z).add(in.get(pos.x, pos.y, pos.z)); // copy injected values
        
        out.get(pos.x, pos.y, pos.z).set(pixelCoeffs);
        acc.get(pos.x, pos.y, pos.z).add(pixelCoeffs); // accumulate result
    }
    
    void IVPropagateDir(Vector4f pixelCoeffs, LPV in, Point3i pos, Point3i nOffset) {
        Point3i p = new Point3i(pos.x + nOffset.x, pos.y + nOffset.y, pos.z + nOffset.z);
        Vector4f sampleCoeffs = in.get(p.x, p.y, p.z);
        
        if(!(sampleCoeffs.x == 0 && sampleCoeffs.y == 0 && sampleCoeffs.z == 0 && sampleCoeffs.w == 0)) {
            // Diagonal offsets have length sqrt 2 or sqrt 3, and SHProjectCone assumes a unit
            // direction, so (1,1,1) must become about (0.577, 0.577, 0.577).
            Vector3f normalizedOffset = new Vector3f(nOffset.x, nOffset.y, nOffset.z);
            normalizedOffset.normalize();
            Vector4f shIncomingDirFunction = Cone90Degree(normalizedOffset);
              
            float incidentLuminance = Math.max(0, sampleCoeffs.dot(shIncomingDirFunction));
          	
            // The outgoing lobe points along the sample's own direction, not the offset. A zero
            // direction yields only band 0, (0.5, 0, 0, 0).
            Vector4f shOutgoing = Cone90Degree(getPrimaryDirection(sampleCoeffs));
            shOutgoing.scale(incidentLuminance);
            
            pixelCoeffs.add(shOutgoing);
       	}
    }
    
    private Vector4f Cone90Degree(Vector3f vcDir)
    {
        return SHProjectCone(vcDir, (float) Math.toRadians(90.0f));
    }
    
    private Vector4f Cone45Degree(Vector3f vcDir)
    {
        return SHProjectCone(vcDir, (float) Math.toRadians(45.0f));
    }
    
    private Vector4f Cone180Degree(Vector3f vcDir)
    {
        return SHProjectCone(vcDir, (float) Math.toRadians(180.0f));
    }
    
    private Vector3f getPrimaryDirection(Vector4f sh)
    {
        // Reads SHRotate's layout backwards as (w, y, -z), so the lobe from Cone90Degree(d) gives
        // back d after normalising.
        Vector3f dir = new Vector3f(sh.w, sh.y, -sh.z);
        
        if(dir.x == 0.0f && dir.y == 0.0f && dir.z == 0.0f)
            return dir; // avoid NaN
        
        dir.normalize();
        
        return dir;
    }
    
    // This version of the SH projection routine projects a cone of
    // light variable direction and spread onto a set of spherical 
    // harmonic basis functions. The input vcDir is assumed to be 
    // normalized. The angle parameter is the angle of the cone in radians.
    private Vector4f SHProjectCone(Vector3f vcDir, float angle)
    {
        Vector2f vZHCoeffs = new Vector2f(
            0.5f*(1.0f-(float) Math.cos(angle)), 
	        0.75f*(float) Math.sin(angle)*(float) Math.sin(angle));
	    
	  return SHRotate(vcDir, vZHCoeffs);
    }
    
    // Rotates the two zonal harmonic coefficients in vZHCoeffs into the direction vcDir.
    private Vector4f SHRotate(Vector3f vcDir, Vector2f vZHCoeffs)
    {
	    // Given a vector in R3, get sines and cosines of these 2 spherical angles.
    
        Vector2f theta12_cs;
        
        if(vcDir.x == 0.0f && vcDir.y == 0.0f)
            theta12_cs = new Vector2f(0.0f, 0.0f); // avoid NaN
        else {
            theta12_cs = new Vector2f(vcDir.x, vcDir.y);
            theta12_cs.normalize();
        }
        
        //phi (the angle with z) is the regular polar angle, so no renormalization is necessary.
        Vector2f phi12_cs = new Vector2f();
        // Needs |z| <= 1; a rounded z just above 1 would make this NaN.
        phi12_cs.x = (float) Math.sqrt(1-vcDir.z*vcDir.z);
        phi12_cs.y = vcDir.z;
        
        Vector4f vResult = new Vector4f();
        vResult.x = vZHCoeffs.x;
        vResult.y = vZHCoeffs.y * phi12_cs.x * theta12_cs.y;
        vResult.z = -vZHCoeffs.y * phi12_cs.y; 
        vResult.w = vZHCoeffs.y * phi12_cs.x * theta12_cs.x;
        
        return vResult;
    }
}
