/*
 * Checks the pieces of the simulation library one by one: the Link list, the event calendar and
 * its thread, Erlang drawings, batch statistics, the stopwatch and InOut file access. Item gives
 * Link an ordering key, and Mark gives Event a run that appends its name and the clock to trace.
 * The event tests share the static calendar and trace, so each resets trace first and leaves the
 * calendar empty.
 */
package simulation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import simulation.Drawings.Erlang;
import simulation.Drawings.Statistics;
import simulation.ElvoTra.Event;
import simulation.ElvoTra.Simulation;
import simulation.ElvoTra.SimulationThread;
import simulation.SingleLink.Link;
import simulation.StopWatch.Time;
import simulation.inout.InOut;

class LibraryTest {

  static class Item extends Link {
    double key;
    Item(double key) {this.key = key;}
    /**
     * fitIn relies on less to place items in key order.
     */
    public boolean less(Link p) {return key < ((Item) p).key;}
  }

  /**
   * Static because Mark.run executes on the simulation thread and the test reads the result
   * afterwards.
   */
  static String trace = "";

  static class Mark extends Event {
    String name;
    Mark(String name) {this.name = name;}
    public void run() {trace += name + Simulation.time() + " ";}
  }

  static String order(Link list) {
    String s = "";
    // Starts at the head's successor, because the list object itself is the head and holds no
    // item.
    for (Link p = list.next(); p != null; p = p.next()) s += ((Item) p).key + " ";
    return s;
  }

  @Test
  void linkIsAListThatIsItsOwnHead() {
    Link list = new Link();
    Item a = new Item(1), b = new Item(2), c = new Item(3);
    assertTrue(list.empty());
    list.in(a);
    list.add(c);
    list.in(b);
    // in puts at the front and add at the end: in a, add c, in b gives 2 1 3.
    assertEquals("2.0 1.0 3.0 ", order(list));
    assertEquals(3, list.cardinal());
    assertEquals(1, a.nref());
    assertTrue(list.contains(c));
    assertSame(b, list.out());
    assertEquals(0, b.nref());
    assertNull(b.next());
    assertFalse(list.contains(b));
    // bisect leaves list empty and returns the first item a as the head of the rest, here c alone,
    // so a.cardinal() is 1.
    assertSame(a, list.bisect());
    assertTrue(list.empty());
    assertEquals(1, a.cardinal());
    a.clear();
    assertTrue(a.empty());
  }

  @Test
  void fitInKeepsKeyOrderAndEqualKeysFirstInFirstOut() {
    Link list = new Link();
    Item first = new Item(2), second = new Item(2);
    // Items with equal keys go after those already in, so first stays ahead of second.
    for (Item i : new Item[] {first, new Item(3), new Item(1), second}) list.fitIn(i);
    assertEquals("1.0 2.0 2.0 3.0 ", order(list));
    assertSame(first, list.next().next());
    // second still has a successor, so it cannot be linked in again
    assertThrows(Error.class, () -> new Link().in(second));
  }

  @Test
  void eventsRunInTimeOrderOnTheSimulationThread() throws InterruptedException {
    trace = "";
    new Mark("b").activateAt(2);
    new Mark("c").activateAt(2);
    // Events run by time, not by scheduling order; the two at time 2 run in the order they were
    // scheduled.
    new Mark("a").activateAt(1);
    SimulationThread.instance.start();
    // join returns once the thread has run the calendar empty.
    SimulationThread.instance.join();
    assertEquals("a1.0 b2.0 c2.0 ", trace);
    assertEquals(0, Simulation.time());
  }

  @Test
  void aQueuedEventCannotBeScheduledAgainAndStopEmptiesTheCalendar() {
    trace = "";
    Mark m = new Mark("m");
    m.activateAt(1);
    // Scheduling an event that is already queued throws Error.
    assertThrows(Error.class, () -> m.activateAt(2));
    new Mark("n").activateAt(3);
    Simulation.stop();
    // stop emptied the calendar, so run executes nothing, and the shared calendar is left empty
    // for other tests.
    Simulation.run();
    assertEquals("", trace);
  }

  @Test
  void erlangDrawsHaveTheMeanAndTheSpreadOfKPhases() {
    double sum = 0, squares = 0;
    int n = 100000;
    for (int i = 0; i < n; i++) {
      // With k = 4 and mean 2 the variance is 2*2/4 = 1; 100000 draws keep the sample mean within
      // 0.05.
      double z = Erlang.drawing(4, 2.0);
      sum += z;
      squares += z*z;
    }
    double mean = sum/n;
    assertEquals(2.0, mean, 0.05);
    assertEquals(1.0, squares/n - mean*mean, 0.1);  // variance mean^2/k
    // With k = 0 the mean itself comes back.
    assertEquals(2.0, Erlang.drawing(0, 2.0));
  }

  @Test
  void statisticsUsesFullBatchesOnly() {
    Statistics s = new Statistics(2);
    // Batch size 2 pairs (1, 3), (5, 7), (9, 11) into means 2, 6 and 10; 100 sits in an unfinished
    // batch and is ignored. The mean is 6, and squared deviations 16 + 0 + 16 = 32 over 3*2 give
    // 16/3.
    for (double z : new double[] {1, 3, 5, 7, 9, 11, 100}) s.add(z);
    assertEquals(3, s.nBatches());
    assertEquals(6.0, s.meanVal(), 1e-9);
    assertEquals(Math.sqrt(16.0/3), s.stanDev(), 1e-9);  // batch means 2, 6, 10
  }

  @Test
  void stopWatchGivesMillisecondsSinceTheLastSetOrDiff() throws InterruptedException {
    Time.set();
    Thread.sleep(200);
    assertTrue(Time.diff() >= 190);
    // diff also restarts the watch, so a second call right after reads far less than 190.
    assertTrue(Time.diff() < 190);
  }

  @Test
  void inOutReadsADataFileTokenByToken(@TempDir Path dir) {
    String name = dir.resolve("data").toString();
    // The tokens span a newline and are read across it.
    InOut.putTextToFile(name, "yes 2.50\n-3");
    InOut.openIn(name);
    InOut.nextToken();
    assertTrue(InOut.isWord());
    assertEquals("yes", InOut.getString());
    // For the word "yes" getChar gives 'Y'.
    assertEquals('Y', InOut.getChar());
    InOut.nextToken();
    assertTrue(InOut.isNumber());
    assertEquals(2.5, InOut.getNumber());
    InOut.nextToken();
    assertEquals(-3, InOut.getNumber());
    InOut.nextToken();
    assertTrue(InOut.endOfFile());
    InOut.closeIn();
    // Opening a missing file throws Error.
    assertThrows(Error.class, () -> InOut.openIn(dir.resolve("missing").toString()));
  }

  @Test
  void inOutWritesTextFiles(@TempDir Path dir) {
    String name = dir.resolve("text").toString();
    InOut.putTextToFile(name, "old");
    // createFile empties the existing file; each appendToFile then writes its text plus a newline,
    // tabs kept.
    InOut.createFile(name);
    assertEquals("", InOut.getTextFromFile(name));
    InOut.appendToFile(name, "a\tb");
    InOut.appendToFile(name, "c");
    assertEquals("a\tb\nc\n", InOut.getTextFromFile(name));
    assertThrows(Error.class, () -> InOut.getTextFromFile(dir.resolve("missing").toString()));
    // Writing into a missing directory throws Error; the directory is not created.
    assertThrows(Error.class, () -> InOut.putTextToFile(dir.resolve("missing/text").toString(), "x"));
  }
}
