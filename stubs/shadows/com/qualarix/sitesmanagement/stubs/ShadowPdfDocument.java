/*
 * Stand-in for the PDF renderer that the app's host (Robolectric on the JVM) lacks: a shadow of
 * android.graphics.pdf.PdfDocument, named in src/test/resources/robolectric.properties so that every
 * run of the app on that host has it. Its page gives a Canvas of the page's size that records the
 * text and boxes drawn on it, and writeTo writes them as a small one-page PDF (Helvetica, the texts
 * at their places). Only the members that Bills.createPdf calls.
 */
package com.qualarix.sitesmanagement.stubs;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@Implements(PdfDocument.class)
public class ShadowPdfDocument {
    private PageCanvas page;

    @Implementation
    protected void __constructor__() {
    }

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo pageInfo) {
        page = new PageCanvas(pageInfo.getPageWidth(), pageInfo.getPageHeight());
        return ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                ClassParameter.from(Canvas.class, page), ClassParameter.from(PdfDocument.PageInfo.class, pageInfo));
    }

    @Implementation
    protected void finishPage(PdfDocument.Page finished) {
    }

    @Implementation
    protected void writeTo(OutputStream out) throws IOException {
        byte[] content = page.content.toString().getBytes(StandardCharsets.ISO_8859_1);
        List<String> objects = new ArrayList<>();
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add("<< /Type /Pages /Kids [3 0 R] /Count 1 >>");
        objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + page.width + " " + page.height + "]"
                + " /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
        objects.add("<< /Length " + content.length + " >>\nstream\n" + page.content + "endstream");

        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.size(); i++) {
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            pdf.append(String.format(Locale.US, "%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        out.write(pdf.toString().getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
    }

    @Implementation
    protected void close() {
    }

    /** A page's canvas: records drawn text and boxes as PDF operators, y turned to PDF's upward axis. */
    static class PageCanvas extends Canvas {
        final int width;
        final int height;
        final StringBuilder content = new StringBuilder();

        PageCanvas(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            float size = paint.getTextSize();
            // Helvetica's glyphs average about half the font size in width.
            float textWidth = size * 0.5f * text.length();
            if (paint.getTextAlign() == Paint.Align.CENTER) {
                x -= textWidth / 2;
            } else if (paint.getTextAlign() == Paint.Align.RIGHT) {
                x -= textWidth;
            }
            String escaped = text.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
            content.append(colour(paint)).append(String.format(Locale.US, "BT /F1 %.1f Tf %.1f %.1f Td (%s) Tj ET\n",
                    size, x, height - y, escaped));
        }

        @Override
        public void drawRect(float left, float top, float right, float bottom, Paint paint) {
            content.append(colour(paint)).append(String.format(Locale.US, "%.1f %.1f %.1f %.1f re f\n",
                    left, height - bottom, right - left, bottom - top));
        }

        private static String colour(Paint paint) {
            int c = paint.getColor();
            return String.format(Locale.US, "%.3f %.3f %.3f rg ",
                    Color.red(c) / 255f, Color.green(c) / 255f, Color.blue(c) / 255f);
        }
    }
}
