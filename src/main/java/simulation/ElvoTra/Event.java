/*
 * Base class for scheduled simulation events: each event keeps its due time ti, and less orders
 * events by it in Simulation's calendar. Subclasses supply run.
 */
package simulation.ElvoTra;

import simulation.SingleLink.Link;

public abstract class Event extends Link {
  double ti = 0;

  public double t() {
    return ti;
  }

  public boolean less(Link p) {
    return ti<((Event) p).ti;
  }

  /**
   * Only an event that is not currently queued (nref 0) can be scheduled. Times in the past are
   * raised to the current simulation time. fitIn places the event after earlier events with an
   * equal time.
   */
  public void activateAt(double t0) {
    if (nref()==0) {
      ti = t0;
      if (ti < Simulation.simTime) ti = Simulation.simTime;  // no past!!!!!
      Simulation.sequence.fitIn(this);
    }
    else throw new Error("ElvoTra: Illegal state transition");
  }

  public abstract void run();

}
