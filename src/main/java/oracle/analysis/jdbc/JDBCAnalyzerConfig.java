package oracle.analysis.jdbc;

import oracle.schema.analysis.util.GlobalEnv;

/**
 * This is a generic container for the analyzer configuration
 */
public class JDBCAnalyzerConfig {

	/**
	 * Read from GlobalEnv once per instance and narrowed from double to float.
	 */
	private float accuracy = (float)GlobalEnv.getDouble("SchemaBrowseAccuracy");

	/**
	 * Until a setter is called, factDimRatio and dimAlwaysAllowedRows are 0 and
	 * duplicateDimensions is false.
	 */
	private float factDimRatio=0;
	private int dimAlwaysAllowedRows=0;
	private boolean duplicateDimensions = false;
	private int sampleSize;
	/**
	 * This field is package-private, so classes in this package can change it without going
	 * through the setter.
	 */
	boolean expandTimeDimensions;
	
	public JDBCAnalyzerConfig() {
		// Default sample size of 100000 rows. Callers override it with setSampleSize.
		setSampleSize(100000);
		expandTimeDimensions = false;
	}

	/**
	 * @return the accuracy
	 */
	public float getAccuracy() {
		return accuracy;
	}

	/**
	 * @param accuracy the accuracy to set
	 */
	public void setAccuracy(float accuracy) {
		this.accuracy = accuracy;
	}

	/**
	 * @return the factDimRatio
	 */
	public float getFactDimRatio() {
		return factDimRatio;
	}

	/**
	 * @param factDimRatio the factDimRatio to set
	 */
	public void setFactDimRatio(float factDimRatio) {
		this.factDimRatio = factDimRatio;
	}

	/**
	 * @return the dimAlwaysAllowedRows
	 */
	public int getDimAlwaysAllowedRows() {
		return dimAlwaysAllowedRows;
	}

	/**
	 * @param dimAlwaysAllowedRows the dimAlwaysAllowedRows to set
	 */
	public void setDimAlwaysAllowedRows(int dimAlwaysAllowedRows) {
		this.dimAlwaysAllowedRows = dimAlwaysAllowedRows;
	}

	/**
	 * @return the duplicateDimensions
	 */
	public boolean isDuplicateDimensions() {
		return duplicateDimensions;
	}

	/**
	 * @param duplicateDimensions the duplicateDimensions to set
	 */
	public void setDuplicateDimensions(boolean duplicateDimensions) {
		this.duplicateDimensions = duplicateDimensions;
	}
	
	/**
	 * The output leaves out sampleSize and expandTimeDimensions.
	 */
	@Override
	public String toString()
	{
		String str = "";
		str += "accuracy=            " + accuracy + "\n";
		str += "factDimRatio=        " + factDimRatio + "\n";
		str += "dimAlwaysAllowedRows=" + dimAlwaysAllowedRows + "\n";
		str += "duplicateDimensions= " + duplicateDimensions + "\n";
		return str;
	}

	/**
	 * @return the sampleSize
	 */
	public int getSampleSize() {
		return sampleSize;
	}

	/**
	 * @param sampleSize the sampleSize to set
	 */
	public void setSampleSize(int sampleSize) {
		this.sampleSize = sampleSize;
	}

	/**
	 * @return the expandTimeDimensions
	 */
	public boolean isExpandTimeDimensions() {
		return expandTimeDimensions;
	}

	/**
	 * @param expandTimeDimensions the expandTimeDimensions to set
	 */
	public void setExpandTimeDimensions(boolean expandTimeDimensions) {
		this.expandTimeDimensions = expandTimeDimensions;
	}
}
