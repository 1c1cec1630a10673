/*
 * Static file helpers. openIn opens a file into one shared tokenizer. Callers then call nextToken,
 * test the token with isNumber, isWord or endOfFile, and read it with getNumber, getString or
 * getChar, which do not advance. closeIn closes the file. The output methods write a whole string
 * at once, either replacing the file or appending to it. Read, parse and write failures are raised
 * as Error, except in nextToken.
 */
package simulation.inout;

import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StreamTokenizer;

/**
 * Benutze ausschliesslich getNumber fuer Double-Ziffern
 * die Anzahl der Nachkommastellen (Nullen) spielt keine Rolle.
 *
 */

public class InOut {// openIn, putTextToFile and closeIn

  /**
   * Shared by all read methods, so only one input file can be open at a time.
   */
  static StreamTokenizer dataIn;
  static InputStreamReader in;

  public static void openIn(String name) {
    try {
      // With the tokenizer's default settings, numbers such as "3.50" are parsed to doubles. Line
      // ends are not returned as tokens, so endOfLine stays false.
      dataIn = new StreamTokenizer(in = new InputStreamReader(new FileInputStream(name)));
    }
    catch(IOException e) {throw new Error("\nERROR: Input data file cannot be opened");}
  }

  public static void closeIn() {
    try { in.close(); }
    catch(IOException e) {throw new Error("\nERROR: Input data file cannot be closed");}
   }

   public static char getChar() {
    // Returns only the first character of the word, in upper case; for example, "yes" gives 'Y'.
    if (dataIn.ttype == StreamTokenizer.TT_WORD) return Character.toUpperCase(dataIn.sval.charAt(0));
    else throw new Error("\nERROR: Word expected");
   }

   public static String getString() {
    if (dataIn.ttype == StreamTokenizer.TT_WORD) return dataIn.sval;
    else throw new Error("\nERROR: Word expected");
   }

   public static double getNumber() {
    if (dataIn.ttype == StreamTokenizer.TT_NUMBER) return dataIn.nval;
    else throw new Error("\nERROR: Number expected");
   }

   public static void nextToken() {
    // I/O errors here are only printed, not thrown, so the caller continues with the previous
    // token type.
    try { dataIn.nextToken(); }
    catch (IOException e) { System.out.println(e.toString()); }
   }

   public static boolean isNumber() { return dataIn.ttype == StreamTokenizer.TT_NUMBER;}

   public static boolean isWord() {return dataIn.ttype == StreamTokenizer.TT_WORD;}

   public static boolean endOfFile() {return dataIn.ttype == StreamTokenizer.TT_EOF;}

   public static boolean endOfLine() {return dataIn.ttype == StreamTokenizer.TT_EOL;}

   public static void putTextToFile(String name, String outString) {
    // Without the append flag the file is truncated first, which is how createFile produces an
    // empty file.
    try (DataOutputStream dataOut = new DataOutputStream(new FileOutputStream(name))) {
      // getBytes and the String constructor when reading both use the platform default charset.
      byte[] bytes = outString.getBytes();
      dataOut.write(bytes,0,bytes.length);
    }
    catch(IOException e) {throw new Error("\nERROR: Output data cannot be written");}
   }

   /**
    * Returns the whole text of the file.
    */
   public static String getTextFromFile(String name) {
    try (FileInputStream file = new FileInputStream(name)) {
      return new String(file.readAllBytes());
    }
    catch(IOException e) {throw new Error("\nERROR: Input data file cannot be read");}
   }

   public static void createFile(String name) {
    putTextToFile(name, "");
   }

   /**
    * Adds outString at the end of the file as a line of its own.
    */
   public static void appendToFile(String name, String outString) {
    try (DataOutputStream dataOut = new DataOutputStream(new FileOutputStream(name, true))) {
      // The trailing newline makes each call add one line.
      dataOut.write((outString + "\n").getBytes());
    }
    catch(IOException e) {throw new Error("\nERROR: Output data cannot be written");}
   }
}
