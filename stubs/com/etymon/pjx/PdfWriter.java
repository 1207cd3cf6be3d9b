// Stand-in for com.etymon.pjx.PdfWriter of Etymon PJX (not in any registry): the output file of a PdfAppender.
package com.etymon.pjx;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class PdfWriter {

	private final OutputStream out;

	public PdfWriter(File file) throws IOException {
		out = new FileOutputStream(file);
	}

	/** The stream written to (for PdfAppender). */
	public OutputStream getStream() {
		return out;
	}

	public void close() throws IOException {
		out.close();
	}
}
