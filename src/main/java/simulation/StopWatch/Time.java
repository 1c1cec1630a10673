/*
 * Stopwatch: set stores the current wall-clock milliseconds, and each diff returns the
 * milliseconds since the last set or diff.
 */
package simulation.StopWatch;

import java.util.Date;

public class Time {
  static long t;

  public static void set() {
    t = (new Date()).getTime();
  }

  public static long diff() {
    long u = t;
    t = (new Date()).getTime();
    return (t-u);
  }

}
