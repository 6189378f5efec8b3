/*
 * Collects the error statistics that LPV.getError fills in and averages, and prints all five as
 * fixed-width, six-decimal columns in one report line.
 */
package lpv;

public class ErrorMetric {
    public float averageAbsoluteError = 0;
    public float averageRelativeError = 0;
    public float maxAbsoluteError = 0;
    public float maxRelativeError = 0;
    public float cumulativeAbsoluteError = 0;
    public String toString() {
        return String.format("Error report [AAE: %12.6f, ARE: %12.6f, MAE: %12.6f, MRE: %12.6f, CAE: %12.6f]",
                averageAbsoluteError, averageRelativeError, maxAbsoluteError, maxRelativeError, cumulativeAbsoluteError);
    }
}
