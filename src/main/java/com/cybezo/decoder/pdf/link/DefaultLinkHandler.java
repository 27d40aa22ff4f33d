/*
 * Turns a tapped link into a listener call: a non-empty URI goes to onLinkUri, otherwise a
 * destination page index, when present, goes to onLinkPage.
 */
package com.cybezo.decoder.pdf.link;

import com.cybezo.decoder.pdf.listener.OnHandlerLinkListener;

/**
 * Default implementation of {@link LinkHandler} interface.
 */
public class DefaultLinkHandler implements LinkHandler {

    private static final String TAG = DefaultLinkHandler.class.getSimpleName();

    private OnHandlerLinkListener linkListener;

    public DefaultLinkHandler(OnHandlerLinkListener listener){
        this.linkListener = listener;
    }

    @Override
    public void handleLinkTap(LinkTapEvent event) {
        String uri = event.getLink().getUri();
        Integer page = event.getLink().getDestPageIdx();
        // A URI wins over a page index, and with no listener set the tap is dropped.
        if(uri != null && !uri.isEmpty()){
            if(linkListener != null){
                linkListener.onLinkUri(uri);
            }
        }else if(page != null && linkListener != null){
            linkListener.onLinkPage(page);
        }
    }
}
