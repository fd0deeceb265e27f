/*
 * Captures everything written through a JspWriter into the public text buffer, so a test can read
 * the output back as one string. Each print overload converts its argument with String.valueOf and
 * appends it, and each println calls the matching print and then newLine, which adds one line
 * feed. Clearing, flushing and closing do nothing and leave the captured text in place, and
 * getRemaining always reports zero.
 */
package org.lanvodex;

import java.io.StringWriter;

import javax.servlet.jsp.JspWriter;

/* A JspWriter that collects the page's output in a StringWriter. */
public class StringJspWriter extends JspWriter {

	/**
	 * Holds all output written so far; tests read it with toString, and it is never emptied.
	 */
	public final StringWriter text = new StringWriter();

	public StringJspWriter() {
		// Passes a buffer size of zero and autoflush on to JspWriter; nothing is held back here,
		// because every write goes straight into text.
		super(0, true);
	}

	public void write(char[] cbuf, int off, int len) { text.write(cbuf, off, len); }
	public void newLine() { text.write("\n"); }
	public void print(boolean b) { text.write(String.valueOf(b)); }
	public void print(char c) { text.write(String.valueOf(c)); }
	public void print(int i) { text.write(String.valueOf(i)); }
	public void print(long l) { text.write(String.valueOf(l)); }
	public void print(float f) { text.write(String.valueOf(f)); }
	public void print(double d) { text.write(String.valueOf(d)); }
	public void print(char[] s) { text.write(s, 0, s.length); }
	/**
	 * The argument has type String, so String.valueOf resolves to the Object overload and a null
	 * string is written as the four letters null instead of throwing.
	 */
	public void print(String s) { text.write(String.valueOf(s)); }
	public void print(Object obj) { text.write(String.valueOf(obj)); }
	public void println() { newLine(); }
	public void println(boolean x) { print(x); newLine(); }
	public void println(char x) { print(x); newLine(); }
	public void println(int x) { print(x); newLine(); }
	public void println(long x) { print(x); newLine(); }
	public void println(float x) { print(x); newLine(); }
	public void println(double x) { print(x); newLine(); }
	public void println(char[] x) { print(x); newLine(); }
	public void println(String x) { print(x); newLine(); }
	public void println(Object x) { print(x); newLine(); }
	/**
	 * Clearing is a no-op, so text written before a clear stays in the captured output.
	 */
	public void clear() { }
	public void clearBuffer() { }
	public void flush() { }
	public void close() { }
	public int getRemaining() { return 0; }
}
