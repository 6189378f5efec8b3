package lpv;

import javax.vecmath.Vector4f;

/**
 * Grid of four-coefficient cells. A position outside the grid reads as a new zero vector, so
 * writes there are lost.
 */
public class Volume {
	private Vector4f[][][] cells;
	private int width, height, depth;

	public Volume(int w, int h, int d) {
		this.width = w;
		this.height = h;
		this.depth = d;
		cells = new Vector4f[d][h][w];
		for (int i=0; i<d; i++)
			for (int j=0; j<h; j++)
				for (int k=0; k<w; k++)
					cells[i][j][k] = new Vector4f();
	}

	/**
	 * Returns the stored cell itself, so callers may set or add on it.
	 */
	public Vector4f get(int x, int y, int z) {
		if (x < 0 || x >= width || y < 0 || y >= height || z < 0 || z >= depth) {
			return new Vector4f();
		}
		return cells[z][y][x];
	}

	public int getWidth() {
		return width;
	}
	public int getHeight() {
		return height;
	}
	public int getDepth() {
		return depth;
	}

	public void clear() {
		for (Vector4f[][] slice : cells)
			for (Vector4f[] row : slice)
				for (Vector4f v : row)
					v.set(0, 0, 0, 0);
	}
}
