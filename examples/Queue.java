import simulation.Drawings.Erlang;
import simulation.Drawings.Statistics;
import simulation.ElvoTra.Event;
import simulation.ElvoTra.Simulation;
import simulation.ElvoTra.SimulationThread;
import simulation.SingleLink.Link;
import simulation.StopWatch.Time;
import simulation.inout.InOut;

/**
 * A single-server queue: customers arrive and are served at Erlang-k distributed times, wait in
 * a Link list, and their waiting times go into batch statistics. Run it with its data file, for
 * example: java -cp target/classes examples/Queue.java examples/Queue.dat
 */
public class Queue {
  static double meanArrival, meanService, end;
  static int k, customers, arrived;
  static Link line = new Link();
  static boolean busy;
  static Statistics waiting;
  static Departure departure = new Departure();

  static class Customer extends Link {
    double arrival = Simulation.time();
  }

  static class Arrival extends Event {
    public void run() {
      if (busy) line.add(new Customer());
      else {
        busy = true;
        waiting.add(0);
        departure.activateAt(Simulation.time()+Erlang.drawing(k, meanService));
      }
      if (++arrived < customers) activateAt(Simulation.time()+Erlang.drawing(k, meanArrival));
    }
  }

  static class Departure extends Event {
    public void run() {
      end = Simulation.time();  // the clock returns to 0 once the calendar is empty
      Customer c = (Customer) line.out();
      if (c == null) busy = false;
      else {waiting.add(end-c.arrival); activateAt(end+Erlang.drawing(k, meanService));}
    }
  }

  static double parameter() {  // skips the name, reads the number after it
    InOut.nextToken();
    InOut.nextToken();
    return InOut.getNumber();
  }

  public static void main(String[] args) throws InterruptedException {
    InOut.openIn(args[0]);
    meanArrival = parameter();
    meanService = parameter();
    k = (int) parameter();
    customers = (int) parameter();
    waiting = new Statistics((long) parameter());
    InOut.closeIn();

    Time.set();
    new Arrival().activateAt(0);
    SimulationThread.instance.start();
    SimulationThread.instance.join();
    System.out.println("mean waiting time = "+waiting.meanVal()+" +- "+waiting.stanDev());
    System.out.println("batches = "+waiting.nBatches());
    System.out.println("simulated time at the end = "+end);
    System.out.println("run time = "+Time.diff()+" ms");
  }
}
