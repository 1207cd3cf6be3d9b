// Stand-in for com.etymon.pjx.PdfManager of Etymon PJX (not in any registry): one PDF document to be appended.
package com.etymon.pjx;

public class PdfManager {

	private final PdfReader reader;

	public PdfManager(PdfReader reader) {
		this.reader = reader;
	}

	/** The bytes of the PDF (for PdfAppender). */
	public byte[] getBytes() {
		return reader.input.bytes;
	}
}
