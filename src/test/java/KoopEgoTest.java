/*
 * Drives the program end to end as one ordered sequence of jobs, each test starting from the state
 * the one before left: loaded text, a running world, the log file and open windows. A daemon
 * thread runs KoopEgo.main once before the tests. Buttons are clicked on the event dispatch
 * thread, and waitFor polls because work started by a click goes on elsewhere. Results are read
 * from the program's static fields, the world array, the files KoopEgo.dat and LogFile.txt, and
 * the pixels of the world image. The last test runs this class's own main in a child JVM and
 * expects that process to exit with code 0.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Uses the program as a user does, one job after the other: main runs in a thread of its own and
 * the buttons are pressed with doClick. The working directory is target/ (see pom.xml), where the
 * shipped KoopEgo.dat and KoopEgo.hlp are copied first.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class KoopEgoTest {

	@BeforeAll
	static void startProgram() throws Exception {
		// Copies each shipped file from the basedir property into the working directory, replacing
		// old copies, so the Eingabe and Hilfe tests compare against the same text every run.
		for (String name : new String[] { "KoopEgo.dat", "KoopEgo.hlp" })
			Files.copy(Paths.get(System.getProperty("basedir"), name), Paths.get(name),
					StandardCopyOption.REPLACE_EXISTING);
		Thread main = new Thread(() -> KoopEgo.main(new String[0]));
		// A daemon thread cannot keep the test JVM alive if main never returns.
		main.setDaemon(true);
		main.start();
		// Nothing signals that main is done, so the control window appearing on screen is taken as
		// the sign that the program is up.
		waitFor(KoopEgo.frame::isShowing);
	}

	/**
	 * Started in a JVM of its own by the Ende test: it presses Ende as soon as the program shows.
	 */
	public static void main(String[] args) throws Exception {
		// The thread is not a daemon, so this JVM keeps running until the program ends it; the
		// parent test waits for exit code 0.
		new Thread(() -> KoopEgo.main(args)).start();
		waitFor(KoopEgo.frame::isShowing);
		press(KoopEgo.endB);
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls every 50 ms for at most 400 tries, about 20 seconds, then asserts once more, so a
		// condition that never holds fails the test instead of hanging it.
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++)
			Thread.sleep(50);
		assertTrue(condition.getAsBoolean());
	}

	static void press(JButton b) throws Exception {
		// invokeAndWait returns only after the click's listeners have run on the event thread;
		// work they hand to other threads may still be running.
		SwingUtilities.invokeAndWait(b::doClick);
	}

	static void start(String text) throws Exception {
		// The text is set before Start is pressed, and both run on the event thread, so Start
		// reads the new text.
		SwingUtilities.invokeAndWait(() -> KoopEgo.ioText.setText(text));
		press(KoopEgo.startB);
	}

	static List<String> log() {
		try {
			// The file is read afresh on each call; the IOException is wrapped as unchecked so
			// log() can be used inside a BooleanSupplier.
			return Files.readAllLines(Paths.get("LogFile.txt"));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	static String read(String name) throws Exception {
		return new String(Files.readAllBytes(Paths.get(name)));
	}

	static JFrame worldFrame() {
		return Strategy.worldP.worldF;
	}

	@Test
	@Order(1)
	void startShowsTheControlWindowWithOnlyEingabeEndeHilfeEnabled() {
		assertEquals("KoopEgo - Steuerpult", KoopEgo.frame.getTitle());
		String buttons = "";
		for (Component c : KoopEgo.panel.getComponents())
			buttons += ((JButton) c).getText() + (c.isEnabled() ? "+ " : "- ");
		assertEquals("Eingabe+ Start- Stop and Go- Weiter- Halt- Ende+ Hilfe+ ", buttons);
	}

	@Test
	@Order(2)
	void eingabeLoadsKoopEgoDat() throws Exception {
		press(KoopEgo.inB);
		assertEquals(read("KoopEgo.dat"), KoopEgo.ioText.getText());
		assertTrue(KoopEgo.ioText.isEditable());
		assertTrue(KoopEgo.startB.isEnabled());
	}

	@Test
	@Order(3)
	void startEchoesSavesOpensTheWorldAndStartsTheLog() throws Exception {
		start("/* klein */ mode = 1 n = 10 h = 300 a = 0.6 stan = 1 0 0 0 1 0");
		// Start must write this same echo both to the text area and to KoopEgo.dat.
		String echo = Parser.echo();
		assertTrue(echo.contains("\nn = 10 ") && echo.contains("stan = 1 0 0 0 1 0 "));
		assertEquals(echo, KoopEgo.ioText.getText());
		assertEquals(echo, read("KoopEgo.dat"));
		assertEquals("Die Welt voller Egoisten", worldFrame().getTitle());
		assertTrue(worldFrame().isShowing());
		// 10 cells of 8 pixels give an 80 by 80 panel; the size is polled because the layout may
		// not be done yet.
		waitFor(() -> Strategy.worldP.getWidth() == 80 && Strategy.worldP.getHeight() == 80);

		List<String> log = log();
		int lines = echo.split("\n").length;
		// Expected layout: the echo's lines at indexes 0 to lines-1, one more line at index lines,
		// the title at lines+1, a header at lines+2 and one count row at lines+3, four lines
		// beyond the echo.
		assertEquals(lines + 4, log.size());
		assertEquals("ABLAUFTABELLE", log.get(lines + 1));
		assertTrue(log.get(lines + 2).startsWith("'00000000'\t'00000001'\t"));
		// The counts in a row must add up to the number of occupied cells.
		assertEquals(occupants(), sum(log.get(lines + 3)));
	}

	static int occupants() {
		int count = 0;
		for (Strategy[] column : Strategy.world)
			for (Strategy s : column)
				if (s != null)
					count++;
		return count;
	}

	static int sum(String row) {
		String[] counts = row.split("\t");
		// A count row has exactly 256 tab-separated fields; parseInt throws on any field that is
		// not an integer.
		assertEquals(256, counts.length);
		int sum = 0;
		for (String c : counts)
			sum += Integer.parseInt(c);
		return sum;
	}

	@Test
	@Order(4)
	void stopAndGoRunsOneStepAndWeiterRunsUntilHalt() throws Exception {
		int rows = log().size();
		press(KoopEgo.stopAndGoB);
		// Start becoming enabled again marks the end of the single step, which must have added
		// exactly one count row.
		waitFor(KoopEgo.startB::isEnabled);
		assertEquals(rows + 1, log().size());
		assertEquals(occupants(), sum(log().get(rows)));
		// Each cell of the redrawn image has its occupant's colour, or black when empty.
		for (int x = 0; x < 10; x++)
			for (int y = 0; y < 10; y++) {
				Strategy s = Strategy.world[x][y];
				// Samples the centre of each 8-pixel cell, e.g. cell (2, 3) at pixel (20, 28); the
				// mask drops alpha so only RGB is compared.
				int rgb = ((BufferedImage) Strategy.worldP.image).getRGB(x * 8 + 4, y * 8 + 4) & 0xffffff;
				assertEquals(s == null ? 0 : s.color.getRGB() & 0xffffff, rgb);
			}

		press(KoopEgo.contB);
		// Waits for at least three new rows, so the run has really advanced before Halt is
		// pressed.
		waitFor(() -> KoopEgo.haltB.isEnabled() && log().size() > rows + 3);
		press(KoopEgo.haltB);
		waitFor(KoopEgo.startB::isEnabled);
		int halted = log().size();
		// No new row during 300 ms after Halt shows the run has stopped.
		Thread.sleep(300);
		assertEquals(halted, log().size());
	}

	@Test
	@Order(5)
	void startAgainShowsInputMistakesAndReplacesTheWorld() throws Exception {
		JFrame old = worldFrame();
		// "k 1" lacks "=", so parsing stops there: n becomes 12, k keeps 2, and h keeps 300 from
		// the earlier Start.
		start("n = 12 k 1 h = 99");
		assertTrue(KoopEgo.ioText.getText().endsWith("\nEINGABEFEHLER: \"=\" erwartet.\n"));
		assertEquals(Parser.echo(), read("KoopEgo.dat"));
		assertEquals(12, Strategy.n);
		assertEquals(2, Strategy.k);
		assertEquals(300, Strategy.h);
		// The old world frame must be disposed, not just hidden.
		assertFalse(old.isDisplayable());
		// 12 cells of 8 pixels give 96.
		waitFor(() -> Strategy.worldP.getWidth() == 96 && Strategy.worldP.getHeight() == 96);
	}

	@Test
	@Order(6)
	void aClickOnACellShowsItsOccupant() throws Exception {
		// Needs at least one occupied and one empty cell in the world built by the previous test;
		// cell throws otherwise.
		int[] cell = cell(true);
		Strategy s = Strategy.world[cell[0]][cell[1]];
		JDialog d = click(cell);
		String text = ((JTextArea) d.getContentPane().getComponent(0)).getText();
		assertTrue(text.startsWith("Identität = " + s.ident + " (" + cell[0] + ", " + cell[1] + ")\nLebenskraft = "));
		assertTrue(text.contains("\nEntfernung = " + s.hammingDistance + "\nStrategie = "));
		assertTrue(text.contains("\nErfahrungen <Name (x, y) Historie>:"));
		assertEquals(s.color, ((JPanel) d.getContentPane().getComponent(1)).getBackground());

		d = click(cell(false));
		assertEquals("Hier ist kein Bewohner", ((JTextArea) d.getContentPane().getComponent(0)).getText());
	}

	static int[] cell(boolean occupied) {
		// Scans column by column and returns the first cell whose occupancy matches.
		for (int x = 0; x < Strategy.n; x++)
			for (int y = 0; y < Strategy.n; y++)
				if ((Strategy.world[x][y] != null) == occupied)
					return new int[] { x, y };
		throw new AssertionError("no such cell");
	}

	static JDialog click(int[] cell) throws Exception {
		List<Window> before = Arrays.asList(Window.getWindows());
		// A synthetic click at (x*8+3, y*8+3) falls inside the chosen cell. Any dialog it opens is
		// created during this event-thread call, so it is already listed when invokeAndWait
		// returns.
		SwingUtilities.invokeAndWait(() -> Strategy.worldP.dispatchEvent(new MouseEvent(Strategy.worldP,
				MouseEvent.MOUSE_CLICKED, 0, 0, cell[0] * 8 + 3, cell[1] * 8 + 3, 1, false)));
		// The dialog is whichever window did not exist before the click.
		for (Window w : Window.getWindows())
			if (!before.contains(w)) {
				assertEquals("Das Wesen in Detail", ((JDialog) w).getTitle());
				return (JDialog) w;
			}
		throw new AssertionError("no dialog");
	}

	@Test
	@Order(7)
	void hilfeShowsKoopEgoHlp() throws Exception {
		press(KoopEgo.helpB);
		assertTrue(KoopEgo.hFrame.isShowing());
		assertEquals("Kooperation unter Egoisten - Hilfe", KoopEgo.hFrame.getTitle());
		assertEquals(read("KoopEgo.hlp"), KoopEgo.hText.getText());
	}

	@Test
	@Order(8)
	void endeEndsTheProgram() throws Exception {
		Path java = Paths.get(System.getProperty("java.home"), "bin", "java");
		// Reuses the running JVM's java binary and classpath with this class as the main class, so
		// the child runs the main above.
		Process p = new ProcessBuilder(java.toString(), "-cp", System.getProperty("java.class.path"), "KoopEgoTest")
				.inheritIO().start();
		try {
			// waitFor returns false on timeout; destroyForcibly in finally stops a hung child
			// either way.
			assertTrue(p.waitFor(60, TimeUnit.SECONDS));
			assertEquals(0, p.exitValue());
		} finally {
			p.destroyForcibly();
		}
	}
}
