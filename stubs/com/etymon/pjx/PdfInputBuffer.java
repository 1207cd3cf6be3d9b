// Stand-in for com.etymon.pjx.PdfInputBuffer of Etymon PJX (not in any registry): holds the bytes of one PDF.
package com.etymon.pjx;

import java.nio.ByteBuffer;

public class PdfInputBuffer {

	byte[] bytes;

	public PdfInputBuffer(ByteBuffer buffer, String name) {
		ByteBuffer b = buffer.duplicate();
		bytes = new byte[b.remaining()];
		b.get(bytes);
	}
}
