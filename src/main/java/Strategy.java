import java.awt.Color;
import java.util.Random;

import simulation.SingleLink.Link;
import simulation.inout.InOut;

/**
 * Cell occupant. strategy is a 16-bit table: the bit at index history (1..15) is the move, 0
 * cooperate and 1 defect, matching matrix rows.
 */
public class Strategy {

	final static byte high = 8;
	final static byte high2 = 16;
	/**
	 * Keeps four history bits; high is the marker once three moves are stored.
	 */
	final static byte mask = high2 - 1;
	// => 1111 Binaerdarst.

	static int nStrategies = 1 << high;

	static Strategy[][] world;
	static WorldPanel worldP;

	static Strategy[] baseStrategy = new Strategy[6];
	static long nextIdent;

	static Random rand = new Random();

	static double[] binomial;

	static int n = 100; 	// Grenze des Spielfeldes
	static int nn;  	// Anzahl der Spielfeldpunkte
	static byte mode = 0; // Moduswort: Normal-/Zufalls-Startbelegung,
	// starres Existenzminimum
	static byte k = 2;    // Maximale Interaktionsentfernung im Gitter
	static int h = 1000000;
	// Anzahl der Begegnungen, die je Aufruf von run() stattfinden

	static int k2Plus1; //Spannweite der Nachbarschaft
	static int nNeighbours; // Maximale Anzahl der Nachbarn
	static int cNeighbourhood;
	
	static float a = 0.5f;       // Wahrsch. fuer Besetzung eines Welt-Platzes
	static float as = 0.5f;      // Wahrsch. für eine initiale 1 je Genposition
	static float b = 0.01f;      // Geburtswahrscheinlichkeit
	static float d = 0.01f;   // Sterbewahrscheinlichkeit
	static float p = 0.01f;      // Mutationswahrscheinlichkeit
	static float f = 0.0f;       // Fehlinterpretation des Nachbarverhaltens
	static float q = 0.9f;  // Daempfungsfaktor
	static float kk = 2.0f;
	static float kd = -1.0f; // Gewinnmatrix
	static float dk = 4.0f; 
	static float dd = 0.0f;  // dk > kk (Defektanreiz)

	static float[][] matrix = new float[2][2];
	static int stanN = 6;
	/**
	 * Indices into baseStrategy.
	 */
	static int[] stan = { 0, 1, 2, 3, 4, 5 };

	long ident;
	int strategy;
	float strength = 0.0f;
	Link memory = new Link();
	byte indexBS;
	byte hammingDistance;
	Color color;

	Strategy() {
	}

	// individual strategy object
	Strategy(int strategy, float strength) {
		ident = nextIdent++;
		this.strategy = strategy;
		this.strength = strength;
		indexBS = getNearest();
		// baseStrategy must already be filled.
		hammingDistance = distance(baseStrategy[indexBS].strategy);
		color = getColor(indexBS, hammingDistance);
	}

	// prototypical base strategy object
	Strategy(int strategy, Color color) {
		this.strategy = strategy;
		this.color = color;
	}

	static int initStrategy() {
		int j = 0;
		for (int i = 0; i < high2; i++) {
			j <<= 1;
			if (rand.nextFloat() < as)
				j++;
		}
		return j;
	}

	byte distance(int s) {
		// Hamming distance over bits 8..15 only, so 0..8.
		s = (s ^ strategy) >> high;
		// erniedrigt nur um Faktor 2^8, aber alle diese Bits
		// gehen in die Hammingdistanz ein.
		byte i = 0;
		while (s != 0) {
			i += s & 1;
			s >>= 1;
		}
		return i;
	}

	byte getNearest() {
		byte j = 0;
		byte i;
		byte h;
		byte min = distance(baseStrategy[j].strategy);
		for (i = 1; i < 6; i++) {
			// Strict < gives ties to the lowest index.
			if ((h = distance(baseStrategy[i].strategy)) < min) {
				j = i;
				min = h;
			}
		}
		return j;
	}

	Color getColor(int i, int d) {
		Color c = baseStrategy[i].color;
		int r = c.getRed();
		int g = c.getGreen();
		int b = c.getBlue();
		// Distance 1 gives 63, 2 gives 127, 4 gives 255. The upper bytes of bases 0 and 5 are
		// complements (0xAA, 0x55), so the nearest distance is at most 4.
		if (0 < d) {
			if (r == 0)
				r = d * 64 - 1;
			if (g == 0)
				g = d * 64 - 1;
			if (b == 0)
				b = d * 64 - 1;
		}
		return new Color(r, g, b);
	}

	static void printLog() {
		int[] histogram = new int[nStrategies];
		short i;
		short j;
		for (i = 0; i < n; i++) {
			for (j = 0; j < n; j++) {
				if (world[i][j] != null)
					histogram[world[i][j].strategy >> high]++;
			}
		}
		String s = "";
		for (i = 0; i < nStrategies; i++)
			s = s + histogram[i] + "\t";
		InOut.appendToFile("LogFile.txt", s);
	}

	// Dies findet ein einziges Mal am Anfang statt, also nach dem Lesen des
	// Eingabetextes
	static void initialize() {
		nextIdent = 0L;
		nn = n * n;
		world = new Strategy[n][n];
		// A restart closes the previous window.
		if (worldP != null)
			worldP.worldF.dispose();
		worldP = new WorldPanel(n, world);
		// Must precede the fill, because individual constructors look up the nearest base.
		baseStrategy[0] = new Strategy(43688, Color.red);
		baseStrategy[1] = new Strategy(65256, Color.magenta);
		baseStrategy[2] = new Strategy(0, Color.yellow);
		baseStrategy[3] = new Strategy(38504, Color.blue);
		baseStrategy[4] = new Strategy(65535, Color.green);
		baseStrategy[5] = new Strategy(21847, Color.cyan);
		binomial = new double[high2 + 1];
		matrix[0][0] = kk;
		matrix[0][1] = kd;
		matrix[1][0] = dk;
		matrix[1][1] = dd;

		for (int i = 0; i < n; i++) {
			for (int j = 0; j < n; j++) {
				if (rand.nextFloat() < a) {
					// stanN must be positive in this mode, since nextInt(0) throws.
					world[i][j] = ((0 < (mode & 1)) ? new Strategy(baseStrategy[stan[rand.nextInt(stanN)]].strategy, 0f)
							: new Strategy(initStrategy(), 0f));
				}
			}
		}
		worldP.requestFocus();
		worldP.redraw();

		k2Plus1 = 2 * k + 1;
		// With k = 2: a 5x5 window, 24 neighbours, and centre index 12.
		nNeighbours = k2Plus1 * k2Plus1 - 1;
		cNeighbourhood = nNeighbours / 2; // Index der "Null", Eigenposition
		// binomial[k] = P(at most k of 16 bits mutate). For p = 0.01: [0] ≈ 0.851 and [1] ≈ 0.989.
		// The loop k shadows the radius k.
		double prob = binomial[0] = Math.pow(1.0 - p, high2);
		for (int k = 1; k < high2; k++) {
			prob *= (double) (high2 - k + 1) * p / (k * (1.0 - p));
			binomial[k] = binomial[k - 1] + prob;
		}
		// Forced to 1.0 so birth's scan always stops.
		binomial[high2] = 1.0;

		InOut.createFile("LogFile.txt");
		String s = Parser.echo();
		s = s + "\n\nABLAUFTABELLE\n";
		for (int k = 0; k < nStrategies; k++)
			s = s + ("'" + worldP.bitPattern(k, 0, high) + "'\t");
		InOut.appendToFile("LogFile.txt", s);
		printLog();
	}

	/**
	 * Flips exactly m distinct bits; m above 16 would loop forever.
	 */
	static int mutate(int strategy, int m) {
		int i = 0;
		int j;
		int errorPattern = 0;
		while (i < m) {
			j = 1 << rand.nextInt(high2);
			if ((errorPattern & j) == 0) {
				errorPattern |= j;
				i++;
			}
		}
		return strategy ^ errorPattern;
	}

	/**
	 * An entry whose ident differs belongs to a former occupant of that position and is replaced
	 * by a fresh history.
	 */
	History getHistory(long ident, int x, int y) {
		Link c = memory;
		History h = (History) c.next();
		while (h != null) {
			if (h.x == x && h.y == y)
				break;
			c = h;
			h = (History) c.next();
		}
		if (h == null || h.ident != ident) {
			if (h != null)
				c.out();
			memory.in(h = new History(ident, x, y));
		}
		return h;
	}

	/**
	 * Compared with (1-q)*strength, the average payoff per encounter. With q = 0.9 and a constant
	 * payoff of 2, strength tends to 20.
	 */
	static float subsistence(int x0, int y0) {
		if (0 < (mode & 2))
			return (kd + dk) / 2f; // mittlere zu erwartende Auszahlung
		else { // Eigenlebenskraft Besetzung in Umgebung
			float sum = 0f;
			int hab = 0;
			for (int i = -k; i <= k; i++) {
				for (int j = -k; j <= k; j++) {
					int x = x0 + i;
					int y = y0 + j;
					if (x < 0)
						x += n;
					else if (n <= x)
						x -= n;
					if (y < 0)
						y += n;
					else if (n <= y)
						y -= n;
					if (world[x][y] != null) {
						sum += world[x][y].strength;
						hab++;
					}
				}
			}
			// hab >= 1 in both calls from run, since the centre cell is occupied.
			return (1 - q) * sum / hab;
		}
	}

	static void interact(int x0, int y0, int x1, int y1) {
		Strategy s0 = world[x0][y0];
		Strategy s1 = world[x1][y1];
		History h1 = s0.getHistory(s1.ident, x1, y1);
		History h0 = s1.getHistory(s0.ident, x0, y0);
		// Each side reads its own table at the index of its record of the other.
		byte action0 = (byte) (s0.strategy >> h1.history & 1);
		byte action1 = (byte) (s1.strategy >> h0.history & 1);
		action0 ^= (rand.nextFloat() < f) ? 1 : 0; // evt. Fehler im Lesen oder Interpretation der Nachbarpos. Sicht
		action1 ^= (rand.nextFloat() < f) ? 1 : 0;
		s0.strength = q * s0.strength + matrix[action0][action1];
		s1.strength = q * s1.strength + matrix[action1][action0];
		// Shift in the new move and keep bit 3 once set: 1011 with move 0 gives 1110, the last
		// three moves.
		h0.history = (byte) ((h0.history << 1) & mask | action0 | (h0.history & high));
		h1.history = (byte) ((h1.history << 1) & mask | action1 | (h1.history & high));
	}

	Strategy birth() {
		// Parent and child share the strength equally.
		strength /= 2f;
		double z = rand.nextDouble();
		int i = 0;
		// Inverse CDF: the smallest i with binomial[i] >= z.
		while (binomial[i] < z)
			i++;
		if (0 == i)
			return new Strategy(strategy, strength);
		else
			return new Strategy(mutate(strategy, i), strength);
	}

	// Dies findet immer statt, nachdem initialize verlassen wurde
	// Dabei finden h Begegnungen statt; dann wird gezeichnet, und
	// anschliessend kehrt die Methode zu ihrem Aufrufer zurueck.
		public static void run() {

		for (int i = 0; i < h; i++) {
			int xy = rand.nextInt(nn); //Auswahl eines Spielfeldpunktes
			int x0 = xy / n;
			int y0 = xy % n;
			int neighbour = rand.nextInt(nNeighbours);//Auswahl eines Nachbarn
			if (neighbour == cNeighbourhood) // Nachbarposition ungleich 
				neighbour = nNeighbours;	// Eigenposition
				int y1 = y0 - k + neighbour / k2Plus1;
				int x1 = x0 - k + neighbour % k2Plus1;
			// A single wrap is enough only while k <= n.
			if (x1 < 0) x1 += n; // Randueberlauf der Nachbarposition (Torus):
			else if (n <= x1) x1 -= n;
			if (y1 < 0) y1 += n; //vorzeichenabhängiges 
			else if (n <= y1) y1 -= n; //addieren oder subtrahieren
			Strategy s0 = world[x0][y0];
			Strategy s1 = world[x1][y1];
			if (s0 != null) {// Lebewesen vorhanden
				if (s1 != null)
					interact(x0, y0, x1, y1);// nur mit vorhandenem Nachbarn interagieren
				// Death needs both the chance d and an average payoff below subsistence. Birth
				// fills an empty cell from a neighbour above its own subsistence.
				if (rand.nextFloat() < d && (1 - q) * s0.strength < subsistence(x0, y0))// unter Existenzminimum
					world[x0][y0] = null; 
			} else if (s1 != null && rand.nextFloat() < b && subsistence(x1, y1) < (1 - q) * s1.strength) // keine Lebewesen
				world[x0][y0] = s1.birth(); // Vermehrung moeglich
		}
		worldP.redraw();
		printLog();
	}
}
