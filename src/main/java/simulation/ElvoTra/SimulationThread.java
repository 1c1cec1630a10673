/*
 * Runs the Simulation event loop on a separate thread, through a single shared instance.
 */
package simulation.ElvoTra;

public class SimulationThread extends Thread {

  public static SimulationThread instance = new SimulationThread();
  
  private SimulationThread(){}
  
  public void run() {
    Simulation.run();
  }
  
}
