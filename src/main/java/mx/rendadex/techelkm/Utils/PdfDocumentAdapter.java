/*
 * A print adapter for a PDF that is already on disk. The framework calls onLayout to get the
 * document's description, then onWrite to get its bytes. Both check the CancellationSignal first.
 * The file is reopened on every write, so the same path can be printed more than once.
 */
package mx.rendadex.techelkm.Utils;

import android.content.Context;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Hands an existing PDF file to the print framework: the document is named after the file and
 * written, all pages, by copying the file into the printer's descriptor.
 */
public class PdfDocumentAdapter extends PrintDocumentAdapter {

    private final String path;
    private final String name;

    public PdfDocumentAdapter(Context context, String path, String name) {
        this.path = path;
        this.name = name;
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal,
                         LayoutResultCallback callback, Bundle extras) {
        if (cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
            return;
        }
        // The page count is left unknown because the PDF is never parsed here; only the file name
        // and the content type are reported.
        PrintDocumentInfo info = new PrintDocumentInfo.Builder(name)
                .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                .setPageCount(PrintDocumentInfo.PAGE_COUNT_UNKNOWN)
                .build();
        // The layout-changed flag is true only when the attributes differ, for example a new paper
        // size, so the framework then asks for a new write.
        callback.onLayoutFinished(info, !newAttributes.equals(oldAttributes));
    }

    @Override
    public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal,
                        WriteResultCallback callback) {
        try (InputStream in = new FileInputStream(path);
             OutputStream out = new FileOutputStream(destination.getFileDescriptor())) {
            byte[] buffer = new byte[16384];
            int size;
            // The loop stops at end of file or as soon as cancellation is seen; a copy cut short
            // is reported as cancelled, not finished.
            while ((size = in.read(buffer)) >= 0 && !cancellationSignal.isCanceled()) {
                out.write(buffer, 0, size);
            }
            if (cancellationSignal.isCanceled()) {
                callback.onWriteCancelled();
            } else {
                // The requested pages are ignored: the whole file is always written and reported
                // as all pages.
                callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
            }
        } catch (IOException e) {
            // A missing file or a failed write ends as a write failure that carries the exception
            // message.
            callback.onWriteFailed(e.getMessage());
        }
    }
}
