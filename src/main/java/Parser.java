/*
 * Reads the parameter text into the static fields of Strategy, which it extends, and writes them
 * back as text. parse strips comments, splits the rest on whitespace and dispatches on each key's
 * first letter; value then expects "=" and a number and moves on to the next key. Errors are
 * appended to KoopEgo.ioText and clear token, which ends the parse there. echo writes the same
 * format, so the saved file can be read by parse again.
 */
import java.util.StringTokenizer;

public class Parser extends Strategy {
	static StringTokenizer t;

	static String token;

	/**
	 * Stores the result in token as well; null means the input is used up.
	 */
	static String next() {
		if (t.hasMoreElements())
			return token = t.nextToken();
		else
			return token = null;
	}

	/**
	 * Returns the number and leaves token on the following key; on any mistake it returns val, so
	 * the field keeps its value. Example: "n = 50 k = 3" returns 50 with token at "k".
	 */
	static float value(float val) {
		String h = next();
		if (h != null && h.equals("=")) {
			try {
				h = next();
				next();
				return Float.valueOf(h).floatValue();
			} catch (Exception e) {
				error("Zahl erwartet. \"" + h + "\" gesehen");
				return val;
			}
		} else {
			error("\"=\" erwartet.");
			return val;
		}
	}

	static void error(String s) {
		KoopEgo.ioText.append("\nEINGABEFEHLER: " + s + "\n");
		token = null;
	}

	static String removeComment(String s) {
		String h = s;
		s = "";
		boolean slash = false;
		boolean star = false;
		int i = 0;
		int j = 0;
		for (j = 0; j < h.length(); j++) {
			if (slash && h.charAt(j) == '*' && i <= j) {
				if (i < j)
					s = s + h.substring(i, j - 1);
				i = h.length();
			} else if (star && h.charAt(j) == '/' && j < i)
				i = j + 1;
			slash = h.charAt(j) == '/';
			star = h.charAt(j) == '*';
		}
		if (i < j)
			s = s + h.substring(i, j);
		return s;
	}

	static void parse(String s) {
		s = removeComment(s);
		t = new StringTokenizer(s);
		next();
		// Keys must be whitespace separated: "a=0.5" is one token and is rejected.
		while (token != null) {
			switch (token.charAt(0)) {
			case 'a':
				if (token.equals("a"))
					a = value(a);
				else if (token.equals("as"))
					as = value(as);
				else
					error("\"a\" oder \"as\" erwartet \"" + token + "\" gesehen");
				break;
			case 'b':
				if (token.equals("b"))
					b = value(b);
				else
					error("\"b\" erwartet \"" + token + "\" gesehen");
				break;
			case 'd':
				if (token.equals("d"))
					d = value(d);
				else if (token.equals("dk"))
					dk = value(dk);
				else if (token.equals("dd"))
					dd = value(dd);
				else
					error("\"dk\" oder \"dd\" erwartet \"" + token + "\" gesehen");
				break;
			case 'f':
				if (token.equals("f"))
					f = value(f);
				else
					error("\"f\" erwartet \"" + token + "\" gesehen");
				break;
			case 'h':
				// The cast truncates: h = 2.7 gives 2.
				if (token.equals("h"))
					h = (int) value(h);
				else
					error("\"h\" erwartet \"" + token + "\" gesehen");
				break;
			case 'k':
				if (token.equals("k"))
					k = (byte) value(k);
				else if (token.equals("kk"))
					kk = value(kk);
				else if (token.equals("kd"))
					kd = value(kd);
				else
					error("\"k\" oder \"kk\" oder \"kd\" erwartet \"" + token + "\" gesehen");
				break;
			case 'm':
				if (token.equals("mode"))
					mode = (byte) value(mode);
				else
					error("\"mode\" erwartet \"" + token + "\" gesehen");
				break;
			case 'n':
				if (token.equals("n"))
					n = (int) value(n);
				else
					error("\"n\" erwartet \"" + token + "\" gesehen");
				break;
			case 'p':
				if (token.equals("p"))
					p = value(p);
				else
					error("\"p\" erwartet \"" + token + "\" gesehen");
				break;
			case 'q':
				if (token.equals("q"))
					q = value(q);
				else
					error("\"q\" erwartet \"" + token + "\" gesehen");
				break;
			case 's':
				if (token.equals("stan")) {
					// counts[j] is the number of copies of base strategy j; stan lists each index
					// that many times, so Strategy.initialize's random pick weights the strategies
					// by these counts. Example: "stan = 2 0 1" gives stan = {0, 0, 2}, stanN = 3.
					int[] counts = new int[6];
					int j = 0;
					stanN = 0;
					if (next().equals("=")) {
						// The list ends at the first token not starting with a digit, which
						// becomes the next key; a non-integer such as 1.5 is reported, yet the
						// list goes on because next() is called again.
						while (next() != null && Character.isDigit(token.charAt(0))) {
							try {
								int count = Integer.valueOf(token).intValue();
								counts[j++] = count;
								stanN += count;
							} catch (Exception e) {
								error("Ganze Zahl erwartet \"" + token + "\" gesehen");
							}
						}
					} else
						error("\nEINGABEFEHLER (s): " + token + "\n");

					stan = new int[stanN];

					int acc = 0;
					for (j = 0; j < 6; j++) {

						for (int k = acc; k < acc + counts[j]; k++)
							stan[k] = j;
						acc += counts[j];
					}
				} else
					error("\"stan\" erwartet \"" + token + "\" gesehen");
				break;
			default:
				error("Falsches Symbol: " + token);
			}

		}
	}

	static String echo() {

		String s = "/*KoopEgo.java: Simulation der Evolution kooperativen Verhaltens";

		// Mode bit 1 selects standard strategies, bit 2 a fixed subsistence of (kd + dk) / 2,
		// which is 1.5 for kd = -1, dk = 4.
		s = s + ("\nVorbelegung mit " + (0 < (mode & 1) ? "Standardstrategien" : "zufaelligen Strategien"));
		s = s + ("\nDas Existenzminimum ist "
				+ (0 < (mode & 2) ? "gleich " + (kd + dk) / 2.0f : "die mittlere Lebenskraft der Umgebung"));

		s = s + "\nPARAMETER:*/";

		s = s + ("\nmode = " + mode + " /*mode=0: Zufallsstrategie, mode=1: Standardstrategie, "
				+ "+2: starres Existenzminimum*/");

		s = s + ("\nn = " + n + " /*Spielfeldgroesse*/");

		s = s + ("\nk = " + k + " /*Umgebungsparameter*/");

		s = s + ("\nh = " + h + " /*Anzahl der Paarungen je Lauf*/");

		s = s + ("\na = " + a + " /*Wahrscheinlichkeit fuer Vorbelegung einer Position der Welt*/");
		s = s + ("\nas = " + as + " /*Wahrscheinlichkeit fuer eine initiale 1 je Genposition*/");

		s = s + ("\nb = " + b + " /*Geburtswahrscheinlichkeit" + "*/\nd = " + d + " /*Sterbewahrscheinlichkeit*/");

		s = s + ("\np = " + p + " /*Mutationswahrscheinlichkeit*/");

		s = s + ("\nf = " + f + " /*Interaktions-Fehlerwahrscheinlichkeit*/");

		s = s + ("\nq = " + q + " /*Daempfungsfaktor*/");

		s = s + "\n/*Standardstrategien:*/";
		s = s + "\nstan =";
		int[] counts = new int[6];
		// Counts each base index in stan, undoing the expansion done by parse.
		for (int j = 0; j < stanN; j++)
			counts[stan[j]]++;

		for (int j = 0; j < 6; j++)
			s = s + " " + counts[j];
		s = s + " /*TfT Vergelter ImmerK Pawlow ImmerD Hinterlist*/";
		s = s + "\n/*Gewinnmatrix:*/";

		s = s + "\nkk = " + kk + " kd = " + kd;
		s = s + "\ndk = " + dk + " dd = " + dd;

		return s;

	}

}
