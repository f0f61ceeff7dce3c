/*
 * Writes a print job to a PDF file the user chooses, one A4 page per job page, and then opens the
 * file. The margin in inches becomes points, and the job is laid out for the page less that margin
 * on each side, at 72 units per inch. Each page is drawn through a PdfBox Graphics2D whose result
 * is placed on the page as a form.
 */
package evlelix.coach.draw.doc;

import evlelix.core.platform.Canvas;
import evlelix.core.platform.Utility;
import evlelix.core.print.Job;
import evlelix.core.widget.Environment;
import evlelix.core.widget.Panel;

import de.rototor.pdfbox.graphics2d.PdfBoxGraphics2D;
import de.rototor.pdfbox.graphics2d.PdfBoxGraphics2DFontTextDrawer;

import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

public class PDFPrinter {
	public static boolean print(Panel panel, String filename, Job job, double topwithinch, boolean isportrait) {
		String path = Utility.save(panel.context(), 
				Environment.caption("drawer_bp_save_pdf_dialog").value(), filename);
		if(path != null) {
			if(!path.endsWith(".pdf"))
			    path += ".pdf";
		    // 72 points per inch, so a margin of 0.5 inch gives 36.
		    int top = (int)(topwithinch * 72.0);
			if(job != null) {
				PDDocument pdf = new PDDocument();
				PdfBoxGraphics2DFontTextDrawer fontTextDrawer = new PdfBoxGraphics2DFontTextDrawer();
				try {
						// Both fonts are registered once and shared by the graphics of every page.
						fontTextDrawer.registerFont(Utility.resource("DejaVuSans.ttf"));
						fontTextDrawer.registerFont(Utility.resource("DejaVuSans-Bold.ttf"));
	
						int pageWidth = isportrait ? 595 : 842;	// in points (1/72nd of an inch)
						int pageHeight = isportrait ? 842	: 595;
						job.arange(pageWidth - 2 * top, pageHeight - 2 * top, 72);
						for(int pages = 0; pages < job.pages(); pages++) {
							PDPage page = new PDPage(new PDRectangle(pageWidth, pageHeight));
							pdf.addPage(page);
							PdfBoxGraphics2D graphics2D = new PdfBoxGraphics2D(pdf, pageWidth, pageHeight);
							graphics2D.setFontTextDrawer(fontTextDrawer);
							
							graphics2D.translate(top, top);
							job.draw(new Canvas(graphics2D, true), 0, 0, pageWidth - 2 * top,  pageHeight - 2 * top, 72, pages);
							Canvas.initialize();
							// The graphics must be disposed before its form object is taken.
							graphics2D.dispose();
							PDPageContentStream contentStream = new PDPageContentStream(pdf, page);
							contentStream.drawForm(graphics2D.getXFormObject());
							contentStream.close();
						}
						pdf.save(path);
						pdf.close();
						Utility.open(path);
				} catch(IOException e) {
					// A failure is handed back, so the caller can tell the user.
					return false;
				} finally {
					fontTextDrawer.close();
				}
			}
		}
		// True also when the dialog gives no path or there is no job; false only after an I/O
		// failure.
		return true;
	}

}
