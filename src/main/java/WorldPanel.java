/*
 * Shows an n-by-n grid of Strategy inhabitants in a frame of its own, each cell as an 8-pixel
 * square in the inhabitant's color, and opens a detail dialog for the cell that is clicked. The
 * panel shares the world array given to the constructor. redraw paints every cell into an
 * offscreen image and asks for a repaint, and paintComponent then copies that image to the screen.
 * So changes to the world show only after redraw is called.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class WorldPanel extends JPanel implements MouseListener {
  byte elementWidth = 8;
  int n;
  Strategy world[][];

  JFrame worldF;
  Image image;
  Graphics graphicsImage;

  public WorldPanel(int n, Strategy[][] world) {
    this.n = n;
    this.world = world;

    if (worldF!=null) worldF.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    worldF = new JFrame("Die Welt voller Egoisten");
    worldF.setLocation(300,0);
    worldF.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

    // The panel is sized so that every cell gets elementWidth pixels; for example, n=50 gives a
    // 400 by 400 panel.
    setPreferredSize(new Dimension(elementWidth*n,elementWidth*n));
    worldF.setContentPane(this);
    worldF.setVisible(true);
    worldF.pack();

    // createImage returns null on a component that is not yet displayable, so the offscreen image
    // is made only after the frame has been shown and packed.
    image = createImage(elementWidth*n,elementWidth*n);
    graphicsImage = image.getGraphics();
    setBackground(Color.black);
    addMouseListener(this);
   }

  /**
   * Returns bits from to to-1 of value as a string, highest bit first, with to-from characters.
   * For example, value 6 (binary 110) with from 1 and to 3 is shifted to 3 and gives "11". If from
   * is at least to, the result is the empty string.
   */
  String bitPattern(int value, int from, int to) {  // int is a 32 bit type
    String result = "";
    value >>= from;
    while (from++<to) {
      result = (((0<(value&1))? '1' : '0')+result);
      value >>= 1;
    }
    return result;
  }

  public void mouseClicked(MouseEvent e) {
    JDialog dialog = new JDialog(worldF,"Das Wesen in Detail");
    JTextArea t = new JTextArea(10,40);
    JPanel p = new JPanel();
    String name[] = {"Tit for Tat","Vergelter","Immer K","Pawlow","Immer D","Hinterlist"};

    p.setSize(50,50);
    p.setBackground(Color.black);
    t.setFont(new Font("Monospaced",Font.PLAIN,12));     // wichtig fuer feste Zeichenbreiten

    // Position des Klicks
    int x = e.getX();
    int y = e.getY();
    // The dialog is placed one cell to the right of the click, offset by the frame's screen
    // position.
    dialog.setLocation(x+worldF.getLocation().x+elementWidth,y+worldF.getLocation().y);
    dialog.getContentPane().add(t, BorderLayout.CENTER);
    dialog.getContentPane().add(p, BorderLayout.SOUTH);
    dialog.pack();
    dialog.setVisible(true);

    // Daten des selektierten Bewohners
    x = x/elementWidth;
    y = y/elementWidth;
    // A click in frame space beyond the grid yields no inhabitant instead of an index outside the
    // array.
    Strategy s = (x<n && y<n)? world[x][y] : null;
    if (s==null) t.setText("Hier ist kein Bewohner");
    else {
      // The strategy is shown as bit groups of 1, 2, 4 and 8 bits taken from bits 1 to 15; bit 0
      // is not shown.
      t.setText(
        "Identität = " + s.ident+
        " ("+x+", "+y+")"+
        "\nLebenskraft = " + (1-Strategy.q)*s.strength +
        "\nBasistyp = " + name[s.indexBS] +
        "\nEntfernung = " + s.hammingDistance+
        "\nStrategie = "+
        bitPattern(s.strategy,1,2)+" "+
        bitPattern(s.strategy,2,4)+" "+
        bitPattern(s.strategy,4,8)+" "+
        bitPattern(s.strategy,8,16)+
        "\nErfahrungen <Name (x, y) Historie>:"
      );
      // Walks the inhabitant's memory list after its head, printing each partner's identity,
      // position and its lowest getDepth() history bits.
      History c = (History) s.memory.next();
      while (c!=null) {
        t.append("\n "+c.ident+" ("+c.x+", "+c.y+") "+bitPattern(c.history,0,c.getDepth()));
        c = (History) c.next();
      }
      // The bottom panel takes the inhabitant's color; for an empty cell it stays black.
      p.setBackground(s.color);
    }
  }

  public void mouseEntered (MouseEvent e) { }
  public void mouseExited  (MouseEvent e) { }
  public void mousePressed (MouseEvent e) { }
  public void mouseReleased(MouseEvent e) { }

  public void redraw() {
    for (int i=0; i<n; i++) for (int j=0; j<n; j++) {
      // Empty cells are filled with the background color, black, so inhabitants that have left are
      // erased.
      if (world[i][j]==null) graphicsImage.setColor(getBackground());
      else graphicsImage.setColor(world[i][j].color);
      graphicsImage.fillRect(i*elementWidth,j*elementWidth,elementWidth,elementWidth);
    }
    repaint();
  }

  public void paintComponent (Graphics g) {
    super.paintComponent(g);
    g.drawImage(image,0,0,this);
  }
}
