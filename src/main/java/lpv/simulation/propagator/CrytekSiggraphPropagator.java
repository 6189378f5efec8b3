package lpv.simulation.propagator;

import javax.vecmath.Point3i;
import javax.vecmath.Vector2f;
import javax.vecmath.Vector3f;
import javax.vecmath.Vector4f;

import lpv.LPV;

/**
 * Gathers light from the six axis neighbours, each through a 90-degree cone toward it, dimmed by
 * that neighbour's geometry.
 */
public class CrytekSiggraphPropagator implements Propagator {
    private float factor;
    
    public CrytekSiggraphPropagator(float factor) {
        this.factor = factor;
    }
    
    @Override
    public void propagate(LPV in, LPV out, LPV acc, LPV geometry, Point3i pos, int iteration) {
        Vector4f pixelCoeffs = new Vector4f(0, 0, 0, 0);
        
        IVPropagateDir(pixelCoeffs, in, geometry, pos, new Point3i(1, 0, 0));
        IVPropagateDir(pixelCoeffs, in, geometry, pos, new Point3i(-1, 0, 0));
        IVPropagateDir(pixelCoeffs, in, geometry, pos, new Point3i(0, 1, 0));
        IVPropagateDir(pixelCoeffs, in, geometry, pos, new Point3i(0, -1, 0));
        IVPropagateDir(pixelCoeffs, in, geometry, pos, new Point3i(0, 0, 1));
        IVPropagateDir(pixelCoeffs, in, geometry, pos, new Point3i(0, 0, -1));
        
        // Only the gathered light is scaled; injected values added below stay unscaled.
        pixelCoeffs.scale(factor);
        
        // Injected light enters out and acc only on the first iteration.
        if(iteration == 0)
            pixelCoeffs.add(in.get(pos.x, pos.y, pos.z)); // copy injected values
        
        out.get(pos.x, pos.y, pos.z).set(pixelCoeffs);
        acc.get(pos.x, pos.y, pos.z).add(pixelCoeffs); // accumulate result
    }
    
    // Propagate along a single direction
    void IVPropagateDir(Vector4f pixelCoeffs, LPV in, LPV geometry, Point3i pos, Point3i nOffset) {
        Point3i p = new Point3i(pos.x + nOffset.x, pos.y + nOffset.y, pos.z + nOffset.z);
        Vector4f sampleCoeffs = in.get(p.x, p.y, p.z);
        
        // An all-zero sample would add nothing, so skipping it changes no result.
        if(!(sampleCoeffs.x == 0 && sampleCoeffs.y == 0 && sampleCoeffs.z == 0 && sampleCoeffs.w == 0)) {
            Vector4f shIncomingDirFunction = Cone90Degree(new Vector3f(nOffset.x, nOffset.y, nOffset.z));
        
	    Vector4f geometryCoeffs = geometry.get(p.x, p.y, p.z);        
	    // Clamping keeps occlusion in [0, 1], with 1 meaning unblocked.
	    float occlusion = 1.0f - Math.max(0, Math.min(1, geometryCoeffs.dot(shIncomingDirFunction)));
	    
            float incidentLuminance = occlusion * Math.max(0, sampleCoeffs.dot(shIncomingDirFunction));
          	
            // This aliases the incoming lobe; scaling it in place works only because that lobe is
            // not read again.
            Vector4f shOutgoing = shIncomingDirFunction;
            shOutgoing.scale(incidentLuminance);
            
            pixelCoeffs.add(shOutgoing);
       	}
    }
    
    private Vector4f SHProjectCone(Vector3f kDir)
    {
        Vector2f kZHCoeffs = new Vector2f(0.88622695f, 1.0233268f) ;
        return SHRotate(kDir, kZHCoeffs);        
    }
    
    private Vector4f Cone90Degree(Vector3f vcDir)
    {
        return SHProjectCone(vcDir, (float) Math.toRadians(90.0f));
    }
    
    private Vector3f getPrimaryDirection(Vector4f sh)
    {
        Vector3f dir = new Vector3f(-sh.w, -sh.y, sh.z);
        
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
        // Worked numbers: 90 degrees gives (0.5, 0.75), and 45 degrees gives about (0.146, 0.375).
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
        
        // Along z the azimuth is undefined; zeros make the y and w terms vanish, which matches the
        // zero sine of phi there.
        if(vcDir.x == 0.0f && vcDir.y == 0.0f)
            theta12_cs = new Vector2f(0.0f, 0.0f); // avoid NaN
        else {
            theta12_cs = new Vector2f(vcDir.x, vcDir.y);
            theta12_cs.normalize();
        }
        
        //phi (the angle with z) is the regular polar angle, so no renormalization is necessary.
        Vector2f phi12_cs = new Vector2f();
        phi12_cs.x = (float) Math.sqrt(1-vcDir.z*vcDir.z);
        phi12_cs.y = vcDir.z;
        
        // Layout: x is band 0, and y, z, w follow dir.y, -dir.z, dir.x. Dir (1,0,0) with (0.5,
        // 0.75) gives (0.5, 0, 0, 0.75).
        Vector4f vResult = new Vector4f();
        vResult.x = vZHCoeffs.x;
        vResult.y = vZHCoeffs.y * phi12_cs.x * theta12_cs.y;
        vResult.z = -vZHCoeffs.y * phi12_cs.y; 
        vResult.w = vZHCoeffs.y * phi12_cs.x * theta12_cs.x;
        
        return vResult;
    }
}
