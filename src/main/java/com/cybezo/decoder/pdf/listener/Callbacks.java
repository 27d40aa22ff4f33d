/*
 * Holds the optional listeners for PDF view events and forwards each event only when its listener
 * is set, so callers can notify without null checks. The error, link and both draw listeners are
 * only stored and returned through getters, for callers to invoke themselves.
 */
package com.cybezo.decoder.pdf.listener;

import android.view.MotionEvent;

import com.cybezo.decoder.pdf.source.AbsPdfFile;

/**
 * Events callbacks. Have nothing except the listeners set.
 */
public class Callbacks {

    //region interface references
    private OnPageChangeListener pageChangeListener;
    private OnPageScrollListener pageScrollListener;
    private OnRenderListener renderListener;
    private OnTapListener tapListener;
    private OnErrorListener errorListener;
    private OnPageErrorListener pageErrorListener;
    private OnDrawListener drawListener;
    /**
     * Stored apart from drawListener, so two draw listeners can be registered and read
     * independently.
     */
    private OnDrawListener postDrawListener;
    private OnLoadCompleteListener loadCompleteListener;
    private OnHandlerLinkListener linkListener;
    //endregion

    public void onRender(int nbPages) {
        if (renderListener != null) {
            renderListener.onRendered(nbPages);
        }
    }

    /**
     * Both the page and the total count are passed through unchanged, so the listener need not
     * look up the page count.
     */
    public void notifyPageChanged(int page, int pageCount) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageChanged(page, pageCount);
        }
    }

    /**
     * Returns true as soon as a listener has received the error, whatever it does with it; false
     * tells the caller that no listener is set and the error is still unhandled.
     */
    public boolean handlePageError(int page, Throwable err) {
        if (pageErrorListener != null) {
            pageErrorListener.onPageError(page, err);
            return true;
        }

        return false;
    }

    public boolean handleTap(MotionEvent e) {
        // False without a listener; otherwise the listener's own return value decides whether the
        // tap counts as consumed.
        return tapListener != null && tapListener.onTap(e);
    }

    public OnDrawListener getDrawListener() {
        return drawListener;
    }

    public void notifyPageScroll(int page) {
        if (pageScrollListener != null){
            pageScrollListener.onPageScrolled(page);
        }
    }

    
    //region setters

    public void setDrawListener(OnDrawListener drawListener) {
        this.drawListener = drawListener;
    }

    public void setErrorListener(OnErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void setLinkListener(OnHandlerLinkListener listener){
        this.linkListener = listener;
    }

    public void setLoadCompleteListener(OnLoadCompleteListener loadCompleteListener) {
        this.loadCompleteListener = loadCompleteListener;
    }

    public void setPageChangeListener(OnPageChangeListener pageChangeListener) {
        this.pageChangeListener = pageChangeListener;
    }

    public void setPageErrorListener(OnPageErrorListener pageErrorListener) {
        this.pageErrorListener = pageErrorListener;
    }

    public void setPageScrollListener(OnPageScrollListener pageScrollListener) {
        this.pageScrollListener = pageScrollListener;
    }

    public void setRenderListener(OnRenderListener renderListener) {
        this.renderListener = renderListener;
    }

    public void setTapListener(OnTapListener tapListener) {
        this.tapListener = tapListener;
    }

    public void setPostDrawListener(OnDrawListener onDrawListener) {
        this.postDrawListener = onDrawListener;
    }

    public OnDrawListener getPostDrawListener() {
        return postDrawListener;
    }

    public OnHandlerLinkListener getLinkListener() {
        return linkListener;
    }

    public OnErrorListener getErrorListener() {
        return errorListener;
    }

    //endregion

    public void notifyLoadComplete(AbsPdfFile absPdfFile) {
        if (loadCompleteListener != null){
            loadCompleteListener.onLoadComplete(absPdfFile);
        }
    }
}
