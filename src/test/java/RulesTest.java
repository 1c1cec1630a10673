/*
 * Checks the rules directly, without pressing buttons. A small world is parsed and built once on
 * the event thread, then each test calls Parser or Strategy and reads their static fields, which
 * all tests share. errorsOf clears the text area, parses, and returns whatever the parser wrote
 * there, so an empty string means the text had no mistakes.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The rules the jobs rest on: parsing the parameter text, and the strategies' distance, colour,
 * mutation, encounters and birth. The working directory is target/ (see pom.xml).
 */
class RulesTest {

	@BeforeAll
	static void smallWorld() throws Exception {
		Parser.parse("mode = 0 n = 6 k = 1 f = 0 q = 0.5 p = 0.01");
		// initialize runs on the event thread because it also builds the Swing world panel used by
		// the bitPattern test.
		SwingUtilities.invokeAndWait(Strategy::initialize);
	}

	static String errorsOf(String text) {
		KoopEgo.ioText.setText("");
		Parser.parse(text);
		return KoopEgo.ioText.getText();
	}

	@Test
	void parserSetsKeysSkipsCommentsAndExpandsStan() {
		assertEquals("", errorsOf("/* n = 5 */ n = 7 /* k = 9 */ stan = 2 0 1 0 0 0 dd = 0.5"));
		assertEquals(7, Strategy.n);
		assertEquals(1, Strategy.k);
		assertEquals(3, Strategy.stanN);
		assertArrayEquals(new int[] { 0, 0, 2 }, Strategy.stan);
		assertEquals(0.5f, Strategy.dd);
		assertTrue(Parser.echo().contains("\nstan = 2 0 1 0 0 0 /*"));

		String echo = Parser.echo();
		// Feeding the echo back in must parse without errors and give the same echo again.
		assertEquals("", errorsOf(echo));
		assertEquals(echo, Parser.echo());
	}

	@Test
	void parserReportsMistakesAndStopsThere() {
		// Each message begins with a newline. Parsing stops at the first mistake: h = 5 before it
		// is taken, but b = 0.5 after it is never reached in any of the three texts, so b keeps
		// 0.01.
		assertEquals("\nEINGABEFEHLER: Falsches Symbol: x\n", errorsOf("h = 5 x = 1 b = 0.5"));
		assertEquals("\nEINGABEFEHLER: \"=\" erwartet.\n", errorsOf("d 0.5 b = 0.5"));
		assertEquals("\nEINGABEFEHLER: Zahl erwartet. \"zehn\" gesehen\n", errorsOf("a = zehn b = 0.5"));
		assertEquals(5, Strategy.h);
		assertEquals(0.01f, Strategy.b);
	}

	@Test
	void distanceNearestBaseAndColour() {
		// 0x0300 flips bits 8 and 9, so base 3 stays nearest at distance 2.
		Strategy s = new Strategy(Strategy.baseStrategy[3].strategy ^ 0x0300 ^ 0x0006, 0f);
		// Only bits 8..15 count: the two low bits flipped are not seen.
		assertEquals(3, s.indexBS);
		assertEquals(2, s.hammingDistance);
		assertEquals(new Color(127, 127, 255), s.color);
		assertEquals(Color.red, new Strategy(43688, 0f).color);
	}

	@Test
	void mutateFlipsExactlyMBits() {
		for (int m = 0; m <= 16; m++)
			assertEquals(m, Integer.bitCount(Strategy.mutate(0x1234, m) ^ 0x1234));
	}

	@Test
	void interactKeepsTheLastThreeMovesAndPaysByTheMatrix() {
		Strategy k = Strategy.world[0][0] = new Strategy(0, 0f);
		Strategy d = Strategy.world[0][1] = new Strategy(0xffff, 0f);
		// Each side holds its own record of the other, fetched by the other's ident and position.
		History kSeesD = k.getHistory(d.ident, 0, 1);
		History dSeesK = d.getHistory(k.ident, 0, 0);
		// The depth grows by one per encounter and stays at 3 from the fourth on.
		int[] depth = { 1, 2, 3, 3 };
		for (int i = 0; i < 4; i++) {
			Strategy.interact(0, 0, 0, 1);
			assertEquals(depth[i], kSeesD.getDepth());
		}
		assertEquals(0b1111, kSeesD.history);
		assertEquals(0b1000, dSeesK.history);
		// Four encounters sum with weights 1, 1/2, 1/4 and 1/8, so each total is its matrix entry
		// times 1.875.
		assertEquals(Strategy.kd * (1 + 0.5f + 0.25f + 0.125f), k.strength);
		assertEquals(Strategy.dk * (1 + 0.5f + 0.25f + 0.125f), d.strength);

		// A new occupant at the same position gets a fresh record in place of the old one.
		History fresh = k.getHistory(d.ident + 1000, 0, 1);
		assertNotSame(kSeesD, fresh);
		assertEquals(1, fresh.history);
		// The fresh record replaced the old one, so memory still holds a single entry.
		assertEquals(1, k.memory.cardinal());
	}

	@Test
	void birthHalvesTheParentsStrength() {
		Strategy parent = new Strategy(0x5555, 8f);
		Strategy child = parent.birth();
		assertEquals(4f, parent.strength);
		assertEquals(4f, child.strength);
	}

	@Test
	void bitPatternReadsBitsHighestFirst() {
		// Bits 3, 2 and 1 of 11 (binary 1011) give "101": the range runs from the second argument
		// up to but not including the third, so equal bounds give "".
		assertEquals("101", Strategy.worldP.bitPattern(11, 1, 4));
		assertEquals("", Strategy.worldP.bitPattern(11, 4, 4));
	}
}
