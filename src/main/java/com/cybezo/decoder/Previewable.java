/*
 * Contract for pages that accept preview parameters and return, as a boolean, whether they took
 * them.
 */
package com.cybezo.decoder;

import com.cybezo.decoder.common.PreviewParams;

public interface Previewable {
    boolean bindParams(PreviewParams previewParams);
}
