/*
 * Control window for the simulation: the Swing event thread handles the buttons, while main loops
 * waiting on the frame's monitor and calls Strategy.run each time it wakes. Buttons go in order:
 * Eingabe loads KoopEgo.dat, Start parses it and initializes Strategy, then Weiter or Stop and Go
 * release the loop. The halt flag, shared by both threads, decides whether the loop waits for a
 * button or keeps running.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import simulation.inout.InOut;

public class KoopEgo extends JFrame implements ActionListener {

	/**
	 * Serves as the window, the listener of every button and the monitor that main waits on and
	 * the buttons notify.
	 */
	static KoopEgo frame = new KoopEgo("KoopEgo - Steuerpult");
	static JFrame hFrame = new JFrame("Kooperation unter Egoisten - Hilfe");
	static JPanel panel = new JPanel();

	static JTextArea ioText = new JTextArea();
	static JTextArea hText = new JTextArea();

	static JButton inB = new JButton("Eingabe");
	static JButton startB = new JButton("Start");
	static JButton stopAndGoB = new JButton("Stop and Go");
	static JButton contB = new JButton("Weiter");
	static JButton haltB = new JButton("Halt");
	static JButton endB = new JButton("Ende");
	static JButton helpB = new JButton("Hilfe");

	/**
	 * While true, main waits until a button notifies; while false, it calls Strategy.run after
	 * each 25 ms wait.
	 */
	static boolean halt = true;

	public KoopEgo(String s) {
		super(s);
	}

	private static void initialize() {
		frame.setLocation(10, 260);
		frame.setSize(600, 500);
		frame.getContentPane().setLayout(new BorderLayout());
		frame.getContentPane().add(new JScrollPane(ioText), BorderLayout.CENTER);

		hFrame.setLocation(150, 150);
		hFrame.setSize(600, 500);
		hFrame.getContentPane().add(new JScrollPane(hText));

		ioText.setBackground(Color.white);
		ioText.setFont(new Font("Monospaced", Font.PLAIN, 12));
		hText.setBackground(Color.white);
		hText.setFont(new Font("Monospaced", Font.PLAIN, 12));
		hText.setLineWrap(true);
		hText.setWrapStyleWord(true);

		panel.add(inB);
		panel.add(startB);
		panel.add(stopAndGoB);
		panel.add(contB);
		panel.add(haltB);
		panel.add(endB);
		panel.add(helpB);

		startB.setEnabled(false);
		stopAndGoB.setEnabled(false);
		contB.setEnabled(false);
		haltB.setEnabled(false);

		frame.getContentPane().add(panel, BorderLayout.SOUTH);
		frame.setVisible(true);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		hFrame.setVisible(false);

		inB.addActionListener(frame);
		startB.addActionListener(frame);
		stopAndGoB.addActionListener(frame);
		contB.addActionListener(frame);
		haltB.addActionListener(frame);
		endB.addActionListener(frame);
		helpB.addActionListener(frame);
	}

	/**
	 * Main calls this with true whenever it halts, so Start and editing return too: the text can
	 * be changed and Start re-parses and re-initializes.
	 */
	static void setEnabledGroup(boolean b) {
		contB.setEnabled(b);
		stopAndGoB.setEnabled(b);
		startB.setEnabled(b);
		ioText.setEditable(b);
	}

	public void actionPerformed(ActionEvent e) {
		Object s = e.getSource();
		if (s == inB) {
			// Eingabe stays disabled from here on, which main uses to tell this first state from
			// later halts.
			inB.setEnabled(false);
			startB.setEnabled(true);
			ioText.setText(InOut.getTextFromFile("KoopEgo.dat"));
		} else if (s == startB) {
			haltB.setEnabled(false);
			startB.setEnabled(false);
			contB.setEnabled(true);
			stopAndGoB.setEnabled(true);
			// Parse before echo, so the text shows what was accepted. Input mistakes, which parse
			// appends, are shown below it but not saved. Initialize comes last because it reads the
			// parsed parameters.
			int end = ioText.getText().length();
			Parser.parse(ioText.getText());
			String errors = ioText.getText().substring(end);
			ioText.setText(Parser.echo());
			InOut.putTextToFile("KoopEgo.dat", ioText.getText());
			ioText.append(errors);
			ioText.setEditable(false);
			Strategy.initialize();
		} else if (s == stopAndGoB) {
			haltB.setEnabled(true);
			// Buttons stay off while the loop runs; main re-enables them when it next waits with
			// halt set.
			setEnabledGroup(false);
			// Halt stays true, so main does one Strategy.run and then waits again: one step per
			// press.
			halt = true;
			synchronized (frame) {
				frame.notify();
			}
		} else if (s == contB) {
			haltB.setEnabled(true);
			setEnabledGroup(false);
			halt = false;
			synchronized (frame) {
				frame.notify();
			}
		} else if (s == haltB) {
			// Only sets the flag; the current Strategy.run finishes before main waits.
			halt = true;
		} else if (s == endB)
			System.exit(0);
		else if (s == helpB) {
			hText.setText(InOut.getTextFromFile("KoopEgo.hlp"));
			hText.setEditable(false);
			hFrame.setVisible(true);
		}
	}

	public static void main(String[] args) {
		initialize();

		while (true) {
			synchronized (frame) {
				try {
					// Before the first load nothing is re-enabled, so Start stays off until
					// Eingabe is used.
					if (halt) {
						if (!inB.isEnabled())
							setEnabledGroup(true);
						frame.wait();
					} else
						frame.wait(25);
				} catch (Exception e) {
					System.out.println(e.toString());
					e.printStackTrace();
				}
			}
			Strategy.run();
		}
	}

}
