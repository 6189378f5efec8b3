package lpv;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Set;

import org.jfree.data.category.DefaultCategoryDataset;

/**
 * Error samples per named source, in registration order. Observers are notified whenever samples
 * are added, loaded or cleared.
 */
public class ErrorStore extends Observable {

	/**
	 * The five ErrorMetric fields, in the order they are declared there and written to CSV.
	 */
	public enum Type { aae, are, mae, mre, cae }

	private Map<String, List<ErrorMetric>> sources = new LinkedHashMap<String, List<ErrorMetric>>();

	/**
	 * A name already registered keeps its samples.
	 */
	public void registerSource(String source) {
		if (!sources.containsKey(source)) {
			sources.put(source, new ArrayList<ErrorMetric>());
		}
	}

	public Set<String> getSources() {
		return sources.keySet();
	}

	public void add(String source, ErrorMetric error) {
		sources.get(source).add(error);
		setChanged();
		notifyObservers();
	}

	/**
	 * Refills the dataset with one row per chosen type and one column per sample index.
	 */
	public void getData(DefaultCategoryDataset dataset, String source, EnumSet<Type> types) {
		dataset.clear();
		List<ErrorMetric> samples = sources.get(source);
		for (int i = 0; i < samples.size(); i++) {
			for (Type type : types) {
				dataset.addValue(value(samples.get(i), type), type, Integer.valueOf(i));
			}
		}
	}

	private static float value(ErrorMetric error, Type type) {
		switch (type) {
			case aae:
				return error.averageAbsoluteError;
			case are:
				return error.averageRelativeError;
			case mae:
				return error.maxAbsoluteError;
			case mre:
				return error.maxRelativeError;
			default:
				return error.cumulativeAbsoluteError;
		}
	}

	/**
	 * Writes a CSV header and one line per sample, then closes the stream.
	 */
	public void save(String source, OutputStream out) throws IOException {
		Writer writer = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));
		try {
			writer.write("aae,are,mae,mre,cae\n");
			for (ErrorMetric e : sources.get(source)) {
				writer.write(e.averageAbsoluteError + "," + e.averageRelativeError + "," + e.maxAbsoluteError + ","
						+ e.maxRelativeError + "," + e.cumulativeAbsoluteError + "\n");
			}
		} finally {
			writer.close();
		}
	}

	/**
	 * Reads what save writes into the source, replacing its samples, then closes the stream.
	 */
	public void load(String source, InputStream in) throws IOException {
		List<ErrorMetric> samples = new ArrayList<ErrorMetric>();
		BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		try {
			String line = br.readLine();
			if (line == null || !line.equals("aae,are,mae,mre,cae")) {
				throw new IOException("Missing header aae,are,mae,mre,cae");
			}
			while ((line = br.readLine()) != null) {
				String[] parts = line.split(",");
				if (parts.length != 5) {
					throw new IOException("Expected five values: " + line);
				}
				ErrorMetric e = new ErrorMetric();
				try {
					e.averageAbsoluteError = Float.parseFloat(parts[0]);
					e.averageRelativeError = Float.parseFloat(parts[1]);
					e.maxAbsoluteError = Float.parseFloat(parts[2]);
					e.maxRelativeError = Float.parseFloat(parts[3]);
					e.cumulativeAbsoluteError = Float.parseFloat(parts[4]);
				} catch (NumberFormatException ex) {
					throw new IOException(ex.getMessage(), ex);
				}
				samples.add(e);
			}
		} finally {
			br.close();
		}
		sources.put(source, samples);
		setChanged();
		notifyObservers();
	}

	public void dump() {
		for (Map.Entry<String, List<ErrorMetric>> entry : sources.entrySet()) {
			System.out.println(entry.getKey() + ":");
			for (ErrorMetric e : entry.getValue()) {
				System.out.println(e);
			}
		}
	}

	/**
	 * Empties every source; the sources stay registered.
	 */
	public void clear() {
		for (List<ErrorMetric> samples : sources.values()) {
			samples.clear();
		}
		setChanged();
		notifyObservers();
	}
}
