/*
 * Checks ErrorStore through its public methods: chart filling, the CSV round trip, rejection of
 * malformed files, clearing, and observer notification. Most tests start from a source named run
 * that holds two samples built by metric, so every expected value follows from a sample's base.
 */
package lpv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.Observable;
import java.util.Observer;

import org.jfree.data.category.DefaultCategoryDataset;
import org.junit.Test;

public class ErrorStoreTest {

	/**
	 * With base 0.5 the fields are 0.5, 1.5, 2.5, 3.5 and 4.5, in the Type order aae to cae.
	 */
	private static ErrorMetric metric(float base) {
		ErrorMetric e = new ErrorMetric();
		e.averageAbsoluteError = base;
		e.averageRelativeError = base + 1;
		e.maxAbsoluteError = base + 2;
		e.maxRelativeError = base + 3;
		e.cumulativeAbsoluteError = base + 4;
		return e;
	}

	private static ErrorStore storeWithTwoSamples() {
		ErrorStore store = new ErrorStore();
		store.registerSource("run");
		store.add("run", metric(0.5f));
		store.add("run", metric(10));
		return store;
	}

	@Test
	public void getDataFillsOnlyTheChosenTypesPerSample() {
		ErrorStore store = storeWithTwoSamples();
		DefaultCategoryDataset dataset = new DefaultCategoryDataset();
		// The stale entry shows that getData clears the dataset before filling it.
		dataset.addValue(99, "stale", "stale");
		store.getData(dataset, "run", EnumSet.of(ErrorStore.Type.are, ErrorStore.Type.cae));
		// Rows follow enum order because an EnumSet iterates that way; the columns are sample
		// indexes 0 and 1.
		assertEquals(Arrays.asList(ErrorStore.Type.are, ErrorStore.Type.cae), dataset.getRowKeys());
		assertEquals(2, dataset.getColumnCount());
		// are of sample 0 is 0.5 + 1 = 1.5; cae of sample 1 is 10 + 4 = 14.
		assertEquals(1.5, dataset.getValue(ErrorStore.Type.are, 0).doubleValue(), 1e-6);
		assertEquals(14, dataset.getValue(ErrorStore.Type.cae, 1).doubleValue(), 1e-6);
	}

	@Test
	public void saveThenLoadGivesTheSameValuesUnderTheNewSource() throws IOException {
		ErrorStore store = storeWithTwoSamples();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		store.save("run", out);
		assertTrue(out.toString("UTF-8").startsWith("aae,are,mae,mre,cae\n"));

		store.load("copy.csv", new ByteArrayInputStream(out.toByteArray()));
		// Load puts the new name after run, since the map keeps insertion order.
		assertEquals(Arrays.asList("run", "copy.csv"), Arrays.asList(store.getSources().toArray()));
		DefaultCategoryDataset saved = new DefaultCategoryDataset();
		DefaultCategoryDataset loaded = new DefaultCategoryDataset();
		store.getData(saved, "run", EnumSet.allOf(ErrorStore.Type.class));
		store.getData(loaded, "copy.csv", EnumSet.allOf(ErrorStore.Type.class));
		// Equal datasets need matching keys and values, so the float text written by save must
		// parse back to the same floats.
		assertEquals(saved, loaded);
	}

	@Test
	public void loadOfAMalformedFileThrows() {
		// The inputs are an empty stream, a row of three values, a value that is not a float, and
		// data without the header line.
		String[] files = { "", "aae,are,mae,mre,cae\n1,2,3\n", "aae,are,mae,mre,cae\n1,2,x,4,5\n", "1,2,3,4,5\n" };
		for (String file : files) {
			try {
				new ErrorStore().load("bad", new ByteArrayInputStream(file.getBytes()));
				// This is thrown outside the IOException catch, so a load that succeeds fails the
				// test.
				throw new AssertionError("Loaded: " + file);
			} catch (IOException expected) {
			}
		}
	}

	@Test
	public void clearKeepsTheSourcesAndEmptiesThem() {
		ErrorStore store = storeWithTwoSamples();
		store.registerSource("other");
		store.clear();
		// Both sources remain in registration order, even though run had samples and other had
		// none.
		assertEquals(Arrays.asList("run", "other"), Arrays.asList(store.getSources().toArray()));
		DefaultCategoryDataset dataset = new DefaultCategoryDataset();
		store.getData(dataset, "run", EnumSet.allOf(ErrorStore.Type.class));
		assertEquals(0, dataset.getColumnCount());
	}

	@Test
	public void addNotifiesObservers() {
		ErrorStore store = new ErrorStore();
		store.registerSource("run");
		final int[] calls = { 0 };
		store.addObserver(new Observer() {
			public void update(Observable o, Object arg) {
				calls[0]++;
			}
		});
		store.add("run", metric(1));
		// One add gives one notification, since add calls setChanged before notifyObservers.
		assertEquals(1, calls[0]);
	}
}
