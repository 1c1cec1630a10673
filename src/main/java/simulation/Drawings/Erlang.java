/*
 * Draws an Erlang-k random number with the given mean by averaging k exponential draws; if k is
 * zero or less, it returns the mean itself.
 */
package simulation.Drawings;

public class Erlang {

  public static double drawing(int k, double average) {
    if (k <= 0) return average;
    double sum = 0.0;
    for (int i = 0; i < k; i++) {
      sum += -average*Math.log(1.0-Math.random());  // take exp. drawings
    }
    return (sum / k);
  }
}
