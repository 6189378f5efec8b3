package lpv;

import java.util.Arrays;

import javax.vecmath.Vector4f;

/**
 * Pyramid of volumes where each level halves every dimension of the one below with a right shift,
 * so odd sizes round down.
 */
public class LPV {
	/**
	 * Volumes at level lvl \in [0, levels.length)
	 * level 0 -> highest resolution
	 * level levels.length-1 -> lowest resolution
	 */
	private Volume[] levels;
	/**
	 * Index mapping volume vl \in [0, levels.length)
	 * index[z][y][x] = last index in levels which represents any volume in the region.
	 * I.e. index[z][y][x]=lvl iff levels[lvl] is bottom-most volume which contains any cell at x,y,z position
	 */
	private int[][][] index;
	
	private int width, height, depth;
	private int level;
	
	public LPV(int w, int h, int d) {
		this.width = w; 
		this.height = h;
		this.depth = d;
		// Level count is floor(log2(smallest dimension)) + 1. For 64x32x20 the smallest is 20, its
		// highest bit is 16 with four trailing zeros, so there are five levels down to 4x2x1.
		int n = Math.min(w, Math.min(h, d));
		n = Integer.numberOfTrailingZeros(Integer.highestOneBit(n)) + 1;
		index = new int [d][h][w];
		for (int i=0; i<d; i++)
			for (int j=0; j<h; j++)
				Arrays.fill(index[i][j], n-1);
		
		levels = new Volume[n];
		for (int i=0; i<n; i++)
			{
				levels[i] = new Volume(w, h, d);
				// Halving after creation gives levels[i] the size dim >> i.
				w >>= 1; h >>= 1; d >>= 1;
			}
		level = 0;
	}
	public Vector4f get(int level, int x, int y, int z) {
		return levels[level].get(x, y, z);
	}
	public Vector4f get(int x, int y, int z) {
		return levels[level].get(x, y, z);
	}
	
	public void setLevel(int level) {
		this.level = level;
	}
	public int getLevel() {
		return level;
	}
	public int getLevels() {
		return levels.length;
	}
	

	/**
	 * Downsampling from L0 to Llast by averaging previous level.
	 * Boxfiltering.
	 */
	public void downsample() {

		// Ascending order matters: level l is built from level l-1 already refreshed in this pass,
		// so one call carries level 0 data to the coarsest level.
		for (int l=1; l<levels.length; l++) {
			Volume to = levels[l];
			for (int i=0; i<to.getDepth(); i++) {
				for (int j=0; j<to.getHeight(); j++) {
					for (int k=0; k<to.getWidth(); k++) {
						to.get(k, j, i).set(downsample(l, i, j, k));
					}
				}
			}
		}
	}
	
	/**
	 * Box average of the 2x2x2 block at (2k, 2j, 2i) one level finer, where i is z, j is y and k
	 * is x. A trailing odd row of the finer level is never read.
	 */
	private Vector4f downsample(int l, int i, int j, int k) {
		Volume from = levels[l-1];
		Vector4f v = new Vector4f();
		for (int m=0; m<2; m++)
			for (int n=0; n<2; n++)
				for (int o=0; o<2; o++)
					v.add(from.get(k*2 + o, j*2 + n, i*2 + m));
		
		// Eight samples, so the weight is 1/(1<<3) = 0.125.
		v.scale(1f/(1<<3));
		
		return v;
	}
	
	public void clear() {
		// Resets the index to the coarsest level exactly as the constructor does, then clears
		// every volume.
		for (int i=0; i<depth; i++)
			for (int j=0; j<height; j++)
				Arrays.fill(index[i][j], levels.length - 1);
		for (Volume v : levels) {
			v.clear();
		}
	}
	public int getWidth(int level) {
		return levels[level].getWidth();
	}
	public int getHeight(int level) {
		return levels[level].getHeight();
	}
	public int getDepth(int level) {
		return levels[level].getDepth();
	}
	
	public int getWidth() {
		return levels[level].getWidth();
	}
	public int getHeight() {
		return levels[level].getHeight();
	}
	public int getDepth() {
		return levels[level].getDepth();
	}
	
	/**
	 * Scans level 0 only and ranks cells by x*x + y*y. The first cell wins ties, and a zero vector
	 * comes back when none exceeds zero. The result is a separate vector, not a cell.
	 */
	public Vector4f getMax() {
		Vector4f max = new Vector4f(0, 0, 0, 0);
		float maxLenSq = 0;
		for (int i = 0; i < depth; i++) {
			for (int j = 0; j < height; j++) {
				for (int k = 0; k < width; k++) {
					Vector4f v = get(0, k, j, i);
					final float tmpLenSq = v.x*v.x + v.y*v.y;
					if (tmpLenSq > maxLenSq) {
						maxLenSq = tmpLenSq;
						max.set(v);
					}
				}
			}
		}
		return max;
	}


	/**
	 * Compares each cell of levels 1 and up with a fresh box average of the level below, so right
	 * after downsample() every error is zero.
	 */
	public ErrorMetric getError() {
		ErrorMetric error = new ErrorMetric();
		int n = 0;
		for (int l=1; l<levels.length; l++) {
			Volume to = levels[l];
			for (int i=0; i<to.getDepth(); i++) {
				for (int j=0; j<to.getHeight(); j++) {
					for (int k=0; k<to.getWidth(); k++) {
						Vector4f approx = to.get(k, j, i);
						Vector4f real = downsample(l, i, j, k);
						float abs = SH.absoluteError(approx, real);
						float rel = SH.relativeError(approx, real);
						error.averageAbsoluteError += abs;
						error.averageRelativeError += rel;
						error.maxAbsoluteError = Math.max(error.maxAbsoluteError, abs);
						error.maxRelativeError = Math.max(error.maxRelativeError, rel);
						error.cumulativeAbsoluteError += abs;
						n++;
					}
				}
			}
		}
		// Averages run over the compared cells of all coarse levels together. With no coarse level
		// no cell is compared, and they stay zero.
		if (n > 0) {
			error.averageAbsoluteError /= n;
			error.averageRelativeError /= n;
		}
		
		return error;
	}
}
