/*
 * Batch-means estimator: every batchSize values passed to add form one batch mean. meanVal is the
 * mean of these batch means, and stanDev is its standard error.
 */
package simulation.Drawings;

public class Statistics {
  private long batches;
  private long batchSize = 1;
  private long count;
  private double accumulator;
  private double sum;
  private double sumSquares;

  public Statistics() {}

  public Statistics(long batchSize) {
    this.batchSize = batchSize;
  }
  /**
   * A batch that is not full is not counted; for example, with batchSize 3, seven adds give two
   * batches and one value left pending.
   */
  public void add(double z) {
    count++;
    accumulator += z;
    if (count==batchSize) {
      batches++;
      count=0;
      accumulator /= batchSize;
      sum += accumulator;
      sumSquares += accumulator*accumulator;
      accumulator = 0;
    }
  }

  public double meanVal() {
    return sum/batches;
  }

  public double stanDev() {
    // This needs at least two batches; with one batch or none the result is NaN.
    return Math.sqrt((sumSquares-sum*sum/batches)/(batches*(batches-1)));
  }

  public long nBatches() {
    return batches;
  }
}
