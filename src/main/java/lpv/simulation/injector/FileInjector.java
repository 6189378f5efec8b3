/*
 * Adds light values from one or more text dump files into level 0 of an LPV, each scaled by a
 * multiplier. inject splits the stored path string on the platform path separator and reads each
 * file in turn, so several files sum into the same cells.
 */
package lpv.simulation.injector;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import javax.vecmath.Vector4f;

import lpv.LPV;

public class FileInjector implements Injector {
	
	private String file;
	private float strength;
	
	public FileInjector(float strength, String file) {
		this.strength = strength;
		this.file = file;
	}

	public void inject(LPV volume) {
		try {
			String[] paths = file.split(File.pathSeparator);
			for (String path : paths) {
				BufferedReader br = new BufferedReader(new FileReader(path));
				try {
					String line = br.readLine();
					// The header line holds width, height and depth; a mismatch with level 0
					// aborts before any cell is touched.
					String[] parts = line.split(",");
					int w = Integer.parseInt(parts[0]);
					int h = Integer.parseInt(parts[1]);
					int d = Integer.parseInt(parts[2]);
					if (w != volume.getWidth(0) || h != volume.getHeight(0) || d != volume.getDepth(0)) {
						throw new RuntimeException("Size of input LPV (" + w + "," + h + "," + d + ") does not "
								+ "match size of runtime.");
					}
					// Then one line per (z, y) row, z outermost, with four values per x; for w =
					// 2, x = 1 reads parts[4] to parts[7].
					for (int z = 0; z < d; z++) {
						for (int y = 0; y < h; y++) {
							line = br.readLine();
							parts = line.split(",");
							for (int x = 0; x < w; x++) {
								Vector4f sh = new Vector4f();
								sh.x = Float.parseFloat(parts[4 * x + 0]);
								sh.y = Float.parseFloat(parts[4 * x + 1]);
								sh.z = Float.parseFloat(parts[4 * x + 2]);
								sh.w = Float.parseFloat(parts[4 * x + 3]);
								sh.scale(strength);
								volume.get(0, x, y, z).add(sh);
							}
						
						}
					}
				} finally {
					br.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
	
	@Override
	public String toString() {
		// A 30-character path keeps only its last 20 characters after "...".
		String fileShort = file;
		if (fileShort.length() > 20) {
			fileShort = "..." + fileShort.substring(fileShort.length() - 20);
		}
		return "File injector (" + fileShort + ")";
	}

}
