/*
 * Computes one cell of the next propagation step from the four-component values of the cell's six
 * face neighbours in the input grid. For each neighbour, the public propagate builds five triples
 * of direction vector, projection vector and solid angle and passes them to the private five-way
 * propagate. That method sums create_vpl results, each a projection vector weighted by max(0,
 * dot(direction, neighbour value)) times the solid angle. A step factor zeroes any neighbour past
 * the grid edge, the six sums are added and divided by pi, and the result overwrites the output
 * cell and is added to the accumulation cell.
 */
package lpv.simulation.propagator;

import javax.vecmath.Point3i;
import javax.vecmath.Vector4f;

import lpv.LPV;

public class RafalWrobelPropagator implements Propagator {

	
	/**
	 * Weights a copy of vpl by the clamped dot product of the direction vector with the incoming
	 * value, times the solid angle, so a negative dot product contributes nothing. Example: with
	 * in = (1,0,0,0) and the first direction vector, the dot is 0.2820948, times 0.42343098 gives
	 * about 0.1194, so vpl1's x of 0.8862269 becomes about 0.1059.
	 */
	private Vector4f create_vpl(	Vector4f in, 
									Vector4f central_direction_sh_basis, 
									Vector4f vpl,
									float solid_angle) {
		
		
		float intensity = Math.max(0.0f, central_direction_sh_basis.dot(in));
		float flux = intensity * solid_angle;
		
		// The copy is needed because the caller passes the same projection objects to several
		// blocks (vpl6 is vpl1, vpl16 is vpl2, and so on), so scaling in place would change the
		// vectors used by later blocks.
		Vector4f contribution = new Vector4f(vpl);
		contribution.scale(flux);
		
		return contribution;
	}
	
	/**
	 * Returns a copy of the input value at source_cell, or all zeros when any coordinate falls
	 * outside 0..size-1, so a neighbour past the edge adds nothing and lpv.get is never reached
	 * with such a coordinate.
	 */
	private Vector4f get_vpls(LPV lpv, Point3i source_cell) {
		
		if(		(source_cell.x >= 0 && source_cell.x < lpv.getWidth())
				&& (source_cell.y >= 0 && source_cell.y < lpv.getHeight())
				&& (source_cell.z >= 0 && source_cell.z < lpv.getDepth()) ) {

			return new Vector4f(lpv.get(source_cell.x, source_cell.y, source_cell.z));
		}
		
		return new Vector4f(0.0f, 0.0f, 0.0f, 0.0f);
	}

	/**
	 * Sums the five create_vpl contributions for one neighbour into a fresh zero vector; the five
	 * terms are independent, so their order affects only float rounding.
	 */
	private Vector4f propagate( Vector4f in, 
								
								Vector4f central_direction_sh_basis1,
								Vector4f vpl1,
								float solid_angle1,
								
								Vector4f central_direction_sh_basis2,
								Vector4f vpl2,
								float solid_angle2,
								
								Vector4f central_direction_sh_basis3,
								Vector4f vpl3,
								float solid_angle3,
								
								Vector4f central_direction_sh_basis4,
								Vector4f vpl4,
								float solid_angle4,
								
								Vector4f central_direction_sh_basis5,
								Vector4f vpl5,
								float solid_angle5) {
		
		Vector4f vpl = new Vector4f(0.0f, 0.0f, 0.0f, 0.0f);
		vpl.add(create_vpl(in, central_direction_sh_basis1, vpl1, solid_angle1));
		vpl.add(create_vpl(in, central_direction_sh_basis2, vpl2, solid_angle2));
		vpl.add(create_vpl(in, central_direction_sh_basis3, vpl3, solid_angle3));
		vpl.add(create_vpl(in, central_direction_sh_basis4, vpl4, solid_angle4));
		vpl.add(create_vpl(in, central_direction_sh_basis5, vpl5, solid_angle5));
		
		return vpl;
	}
	
	
	// 0 if x lies below edge, otherwise 1
	private float step(float edge, float x) {
		// Example: on the -x side, step(0, pos.x - 1) is 0 at pos.x = 0 and 1 otherwise; on the +x
		// side with width 8, step(pos.x + 1, 7) is 1 up to pos.x = 6 and 0 at pos.x = 7.
		return  (x < edge) ? 0.0f : 1.0f;
	}
	
	/**
	 * pos must address a cell of output and acc, whose stored vectors are written in place;
	 * geometry and iteration are not read here.
	 */
	@Override
	public void propagate(LPV input, LPV output, LPV acc, LPV geometry, Point3i pos, int iteration) {
		
		Vector4f total_vpl = new Vector4f(0.0f, 0.0f, 0.0f, 0.0f);
		Vector4f vpl = new Vector4f(0.0f, 0.0f, 0.0f, 0.0f);
		
		// Offsets by one in every axis; each block below takes a single coordinate from one of
		// these and keeps the other two from pos, which yields the six face neighbours.
		Point3i sample_pos_neg = new Point3i(pos.x - 1, pos.y - 1, pos.z - 1);
		Point3i sample_pos_pos = new Point3i(pos.x + 1, pos.y + 1, pos.z + 1);

		
		Point3i grid_sample_pos = new Point3i(sample_pos_neg.x, pos.y, pos.z);
		Vector4f in = get_vpls(input, grid_sample_pos);
		
		// Triples for the -x neighbour; later blocks use the same magnitudes with signs and
		// component positions permuted, and reuse the projection vectors and solid angles defined
		// here.
		Vector4f sh_basic_central_dir1 = new Vector4f(0.2820948f, 0.0f, 0.25687355f, -0.41563013f);
		Vector4f vpl1 = new Vector4f(0.8862269f, 0.0f, 1.0233266f, 0.0f);
		float solid_angle1 = 0.42343098f;
		
		Vector4f sh_basic_central_dir2 = new Vector4f(0.2820948f, 0.0f, -0.25687355f, -0.41563013f);
		Vector4f vpl2 = new Vector4f(0.8862269f, 0.0f, -1.0233266f, 0.0f);
		float solid_angle2 = solid_angle1;
		
		Vector4f sh_basic_central_dir3 = new Vector4f(0.2820948f, 0.0f, 0.0f, -0.48860252f);
		Vector4f vpl3 = new Vector4f(0.8862269f, 0.0f, 0.0f, -1.0233266f);
		float solid_angle3 = 0.40067077f;
		
		Vector4f sh_basic_central_dir4 = new Vector4f(0.2820948f, 0.25687355f, 0.0f, -0.41563013f);
		Vector4f vpl4 = new Vector4f(0.8862269f, 1.0233266f, 0.0f, 0.0f);
		float solid_angle4 = solid_angle1;
		
		Vector4f sh_basic_central_dir5 = new Vector4f(0.2820948f, -0.25687355f, 0.0f, -0.41563013f);
		Vector4f vpl5 = new Vector4f(0.8862269f, -1.0233266f, 0.0f, 0.0f);
		float solid_angle5 = solid_angle1;
		vpl = propagate(in, 
						sh_basic_central_dir1, vpl1, solid_angle1, 
						sh_basic_central_dir2, vpl2, solid_angle2,
						sh_basic_central_dir3, vpl3, solid_angle3,
						sh_basic_central_dir4, vpl4, solid_angle4,
						sh_basic_central_dir5, vpl5, solid_angle5 );
		
		// The first block assigns total_vpl instead of adding, so the running sum starts from this
		// neighbour; at pos.x = 0 get_vpls already yields zeros, and the factor also zeroes the
		// term.
		float s = step(0.0f, sample_pos_neg.x);	// xneg
		total_vpl = new Vector4f(vpl.x * s, vpl.y * s, vpl.z * s, vpl.w * s);
		
		
		grid_sample_pos = new Point3i(sample_pos_pos.x, pos.y, pos.z);
		in = get_vpls(input, grid_sample_pos);
		
		Vector4f sh_basic_central_dir6 = new Vector4f(0.2820948f, 0.0f, 0.25687355f, 0.41563013f);
		Vector4f vpl6 = vpl1;
		float solid_angle6 = solid_angle1;
		
		Vector4f sh_basic_central_dir7 = new Vector4f(0.2820948f, 0.0f, -0.25687355f, 0.41563013f);
		Vector4f vpl7 = vpl2;
		float solid_angle7 = solid_angle1;
		
		Vector4f sh_basic_central_dir8 = new Vector4f(0.2820948f, 0.0f, 0.0f, 0.48860252f);
		// vpl8 is the only new projection vector after the first block; the y and z blocks reuse
		// it.
		Vector4f vpl8 = new Vector4f(0.8862269f, 0.0f, 0.0f, 1.0233266f);
		float solid_angle8 = solid_angle3;
		
		Vector4f sh_basic_central_dir9 = new Vector4f(0.2820948f, 0.25687355f, 0.0f, 0.41563013f);
		Vector4f vpl9 = vpl4;
		float solid_angle9 = solid_angle1;
		
		Vector4f sh_basic_central_dir10 = new Vector4f(0.2820948f, -0.25687355f, 0.0f, 0.41563013f);
		Vector4f vpl10 = vpl5;
		float solid_angle10 = solid_angle1;
		vpl = propagate(in, 
						sh_basic_central_dir6, vpl6, solid_angle6, 
						sh_basic_central_dir7, vpl7, solid_angle7,
						sh_basic_central_dir8, vpl8, solid_angle8,
						sh_basic_central_dir9, vpl9, solid_angle9,
						sh_basic_central_dir10, vpl10, solid_angle10 );
		
		// The x+1 neighbour counts only when pos.x + 1 <= width - 1.
		s = step(sample_pos_pos.x, input.getWidth() - 1);	// xpos
		total_vpl.add(new Vector4f(vpl.x * s, vpl.y * s, vpl.z * s, vpl.w * s)); 
		
		
		
		// The y blocks run +y before -y; summation order changes only float rounding.
		grid_sample_pos = new Point3i(pos.x, sample_pos_pos.y, pos.z);
		in = get_vpls(input, grid_sample_pos);
		
		Vector4f sh_basic_central_dir16 = new Vector4f(0.2820948f,               0.0f, -0.48860252f, 0.0f);
		Vector4f vpl16 = vpl2;
		float solid_angle16 = solid_angle3;
		
		Vector4f sh_basic_central_dir17 = new Vector4f(0.2820948f, 0.0f, -0.41563013f, -0.25687355f);
		Vector4f vpl17 = vpl3;
		float solid_angle17 = solid_angle1;
		
		Vector4f sh_basic_central_dir18 = new Vector4f(0.2820948f, 0.0f, -0.41563013f, 0.25687355f);
		Vector4f vpl18 = vpl8;
		float solid_angle18 = solid_angle1;
		
		Vector4f sh_basic_central_dir19 = new Vector4f(0.2820948f, 0.25687355f, -0.41563013f, 0.0f);
		Vector4f vpl19 = vpl4;
		float solid_angle19 = solid_angle1;
		Vector4f sh_basic_central_dir20 = new Vector4f(0.2820948f, -0.25687355f, -0.41563013f, 0.0f);
		Vector4f vpl20 = vpl5;
		float solid_angle20 = solid_angle1;
		vpl = propagate(in, 
						sh_basic_central_dir16, vpl16, solid_angle16,
						sh_basic_central_dir17, vpl17, solid_angle17,
						sh_basic_central_dir18, vpl18, solid_angle18,
						sh_basic_central_dir19, vpl19, solid_angle19,
						sh_basic_central_dir20, vpl20, solid_angle20);
		
		// The y+1 neighbour counts only when pos.y + 1 <= height - 1.
		s = step(sample_pos_pos.y, input.getHeight() - 1); 	// ypos
		total_vpl.add(new Vector4f(vpl.x * s, vpl.y * s, vpl.z * s, vpl.w * s));


		grid_sample_pos = new Point3i(pos.x, sample_pos_neg.y, pos.z);
		in = get_vpls(input, grid_sample_pos);
		
		Vector4f sh_basic_central_dir11 = new Vector4f(0.2820948f, 0.0f, 0.48860252f, 0.0f);
		Vector4f vpl11 = vpl1;
		float solid_angle11 = solid_angle3;
		
		Vector4f sh_basic_central_dir12 = new Vector4f(0.2820948f, 0.0f, 0.41563013f, -0.25687355f);
		Vector4f vpl12 = vpl3;
		float solid_angle12 = solid_angle1;
		
		Vector4f sh_basic_central_dir13 = new Vector4f(0.2820948f, 0.0f, 0.41563013f, 0.25687355f);
		Vector4f vpl13 = vpl8;
		float solid_angle13 = solid_angle1;
		
		Vector4f sh_basic_central_dir14 = new Vector4f(0.2820948f, 0.25687355f, 0.41563013f, 0.0f);
		Vector4f vpl14 = vpl4;
		float solid_angle14 = solid_angle1;
		
		Vector4f sh_basic_central_dir15 = new Vector4f(0.2820948f, -0.25687355f, 0.41563013f, 0.0f);
		Vector4f vpl15 = vpl5;
		float solid_angle15 = solid_angle1;
		vpl = propagate(in, 
						sh_basic_central_dir11, vpl11, solid_angle11,
						sh_basic_central_dir12, vpl12, solid_angle12,
						sh_basic_central_dir13, vpl13, solid_angle13,
						sh_basic_central_dir14, vpl14, solid_angle14,
						sh_basic_central_dir15, vpl15, solid_angle15);
		
		// Zeroes the y-1 term at pos.y = 0.
		s = step(0.0f, sample_pos_neg.y);	// yneg
		total_vpl.add(new Vector4f(vpl.x * s, vpl.y * s, vpl.z * s, vpl.w * s));


		// The z blocks put the nonzero direction entries in the x component and the other offsets
		// in y and w.
		grid_sample_pos = new Point3i(pos.x, pos.y, sample_pos_neg.z); 
		in = get_vpls(input, grid_sample_pos);
		
		Vector4f sh_basic_central_dir21 = new Vector4f(0.2820948f, 0.48860252f, 0.0f, 0.0f);
		Vector4f vpl21 = vpl4;
		float solid_angle21 = solid_angle3;
		
		Vector4f sh_basic_central_dir22 = new Vector4f(0.2820948f, 0.41563013f, 0.25687355f, 0.0f);
		Vector4f vpl22 = vpl1;
		float solid_angle22 = solid_angle1;
		
		Vector4f sh_basic_central_dir23 = new Vector4f(0.2820948f, 0.41563013f, -0.25687355f, 0.0f);
		Vector4f vpl23 = vpl2;
		float solid_angle23 = solid_angle1;
		
		Vector4f sh_basic_central_dir24 = new Vector4f(0.2820948f, 0.41563013f, 0.0f, 0.25687355f);
		Vector4f vpl24 = vpl8;
		float solid_angle24 = solid_angle1;
		
		Vector4f sh_basic_central_dir25 = new Vector4f(0.2820948f, 0.41563013f, 0.0f, -0.25687355f);
		Vector4f vpl25 = vpl3;
		float solid_angle25 = solid_angle1;
		vpl = propagate(in, 
						sh_basic_central_dir21, vpl21, solid_angle21,
						sh_basic_central_dir22, vpl22, solid_angle22,
						sh_basic_central_dir23, vpl23, solid_angle23,
						sh_basic_central_dir24, vpl24, solid_angle24,
						sh_basic_central_dir25, vpl25, solid_angle25);
		
		// Zeroes the z-1 term at pos.z = 0.
		s = step(0.0f, sample_pos_neg.z);	// zneg
		total_vpl.add(new Vector4f(vpl.x * s, vpl.y * s, vpl.z * s, vpl.w * s));
		
		
		grid_sample_pos = new Point3i(pos.x, pos.y, sample_pos_pos.z);
		in = get_vpls(input, grid_sample_pos);
		
		Vector4f sh_basic_central_dir26 = new Vector4f(0.2820948f, -0.48860252f, 0.0f, 0.0f);
		Vector4f vpl26 = vpl5;
		float solid_angle26 = solid_angle3;
		
		Vector4f sh_basic_central_dir27 = new Vector4f(0.2820948f, -0.41563013f, 0.25687355f, 0.0f);
		Vector4f vpl27 = vpl1;
		float solid_angle27 = solid_angle1;
		
		Vector4f sh_basic_central_dir28 = new Vector4f(0.2820948f, -0.41563013f, -0.25687355f, 0.0f);
		Vector4f vpl28 = vpl2;
		float solid_angle28 = solid_angle1;
		
		Vector4f sh_basic_central_dir29 = new Vector4f(0.2820948f, -0.41563013f, 0.0f, 0.25687355f);
		Vector4f vpl29 = vpl8;
		float solid_angle29 = solid_angle1;

		Vector4f sh_basic_central_dir30 = new Vector4f(0.2820948f, -0.41563013f, 0.0f, -0.25687355f);
		Vector4f vpl30 = vpl3;
		float solid_angle30 = solid_angle1;
		vpl = propagate(in, 
						sh_basic_central_dir26, vpl26, solid_angle26,
						sh_basic_central_dir27, vpl27, solid_angle27,
						sh_basic_central_dir28, vpl28, solid_angle28,
						sh_basic_central_dir29, vpl29, solid_angle29,
						sh_basic_central_dir30, vpl30, solid_angle30);
		
		// The z+1 neighbour counts only when pos.z + 1 <= depth - 1.
		s = step(sample_pos_pos.z, input.getDepth() - 1);	// zpos
		total_vpl.add(new Vector4f(vpl.x * s, vpl.y * s, vpl.z * s, vpl.w * s));


		// Divides the six-neighbour total by an approximation of pi; an all-zero total stays zero.
		float pi = 3.141592f;
		total_vpl.scale(1.0f / pi);
		
		// The output cell is overwritten, so its earlier contents do not carry over, while acc
		// adds this step's value to whatever earlier calls left there.
		output.get(pos.x, pos.y, pos.z).set(total_vpl);
		acc.get(pos.x, pos.y, pos.z).add(total_vpl);
		
	}

}
