/*
 * Runs the event calendar: it takes the earliest event, sets the clock to that event's time and
 * runs it, which may schedule further events, until the calendar is empty.
 */
package simulation.ElvoTra;

import simulation.SingleLink.Link;

public class Simulation {
  static Link sequence = new Link();
  static double simTime;

  private Simulation() {}

  public static double time() {
    return simTime;
  }

  public static void run() {
    while (!sequence.empty()) { // event calendar not empty
      Event p = (Event) sequence.out();
      simTime = p.ti;
      p.run(); 
    }
    // The clock is reset to zero once the calendar has drained, ready for a new run.
    simTime = 0;
  }

  public static void stop() { // terminate simulation abruptly
    sequence.clear();
  }
}
