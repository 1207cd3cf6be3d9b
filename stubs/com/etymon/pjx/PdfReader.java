// Stand-in for com.etymon.pjx.PdfReader of Etymon PJX (not in any registry): reads a PdfInputBuffer.
package com.etymon.pjx;

public class PdfReader {

	final PdfInputBuffer input;

	public PdfReader(PdfInputBuffer input) {
		this.input = input;
	}
}
