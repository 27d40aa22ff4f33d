/*
 * Wires a PDFView and its ThumbSeekScrollHandle both ways: the view tells the handle its page, and
 * the handle's touches scroll the view through onScroll. bindParams opens the file with pdfium and
 * gives the same FileSource to the view and the handle. onDestroyView releases the handle, stops
 * the view's rendering and closes the document, in that order. A tap that hits no link reaches the
 * inherited touchPageListener, when one is set.
 */
package com.cybezo.decoder.pdf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.cybezo.decoder.PreviewableFragment;
import com.cybezo.decoder.R;
import com.cybezo.decoder.common.PreviewParams;
import com.cybezo.decoder.pdf.link.DefaultLinkHandler;
import com.cybezo.decoder.pdf.listener.OnErrorListener;
import com.cybezo.decoder.pdf.listener.OnHandlerLinkListener;
import com.cybezo.decoder.pdf.navigation.ThumbSeekScrollHandle;
import com.cybezo.decoder.pdf.source.FileSource;
import com.shockwave.pdfium.PdfiumCore;

import java.io.File;

/**
 * Shows a local PDF in a PDFView with the strip of page thumbnails at its bottom. A link to a page
 * scrolls there; a link to a uri opens it elsewhere.
 */
public class VerticalPDFFragment extends PreviewableFragment {
    private PDFView pdfView;
    private ThumbSeekScrollHandle scrollHandle;
    /**
     * Set only once a document has opened, so onDestroyView closes only what bindParams opened.
     */
    private FileSource pdfFile;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.decoder_layout_vertical_pdf_view, container, false);
        pdfView = (PDFView) root.findViewById(R.id.pdf_view);
        scrollHandle = (ThumbSeekScrollHandle) root.findViewById(R.id.scroll_handler);
        pdfView.setScrollHandle(scrollHandle);
        scrollHandle.setOnScrollListener(pdfView);
        pdfView.setLinkHandler(new DefaultLinkHandler(new OnHandlerLinkListener() {
            @Override
            public void onLinkUri(String uri) {
                // Hands the link's uri to whichever app views it.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
            }

            @Override
            public void onLinkPage(int page) {
                pdfView.jumpTo(page);
            }
        }));
        pdfView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (touchPageListener != null) {
                    touchPageListener.onTouch(v);
                }
            }
        });
        pdfView.getCallbacks().setErrorListener(new OnErrorListener() {
            @Override
            public void onError(Throwable t) {
                // Shown for every error given to this listener, including the one from bindParams.
                Toast.makeText(getActivity(), R.string.decoder_document_open_failed, Toast.LENGTH_SHORT).show();
            }
        });
        return root;
    }

    /** Opens the file of the params' uri; false, after the error listener heard why, when it can't be. */
    @Override
    public boolean bindParams(PreviewParams previewParams) {
        super.bindParams(previewParams);
        // The uri's path is taken as a local file path.
        FileSource file = new FileSource(getActivity(), new File(previewParams.getUri().getPath()));
        try {
            // No password is given; when opening fails, the document stays unset.
            file.createDocument(new PdfiumCore(getActivity()), null);
        } catch (Exception e) {
            // Uses pdfView, so bindParams must run after onCreateView.
            pdfView.getCallbacks().getErrorListener().onError(e);
            return false;
        }
        pdfFile = file;
        pdfView.load(file);
        scrollHandle.setupWithFile(file);
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        scrollHandle.release();
        // recycle drops queued renders before the document is closed below.
        pdfView.recycle();
        if (pdfFile != null) {
            pdfFile.close();
        }
    }
}
