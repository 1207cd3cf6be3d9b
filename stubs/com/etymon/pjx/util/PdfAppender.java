// Stand-in for com.etymon.pjx.util.PdfAppender of Etymon PJX (not in any registry): writes one PDF with all pages
// of the given documents in order; the work is done by Apache PDFBox (PDFMergerUtility).
package com.etymon.pjx.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.multipdf.PDFMergerUtility;
import org.apache.pdfbox.pdmodel.PDDocument;

import com.etymon.pjx.PdfManager;
import com.etymon.pjx.PdfWriter;

public class PdfAppender {

	private final List<PdfManager> managers;
	private final PdfWriter writer;

	public PdfAppender(List<PdfManager> managers, PdfWriter writer) {
		this.managers = managers;
		this.writer = writer;
	}

	public void append() throws IOException {
		List<PDDocument> sources = new ArrayList<PDDocument>();
		try (PDDocument result = new PDDocument()) {
			PDFMergerUtility merger = new PDFMergerUtility();
			for (PdfManager m : managers) {
				PDDocument source = Loader.loadPDF(m.getBytes());
				sources.add(source);
				merger.appendDocument(result, source);
			}
			result.save(writer.getStream());
		} finally {
			for (PDDocument source : sources)
				source.close();
		}
	}
}
