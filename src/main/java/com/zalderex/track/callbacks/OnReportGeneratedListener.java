/*
 * Callback delivering a generated report File with its name, or an error with no details.
 */
package com.zalderex.track.callbacks;

import java.io.File;

public interface OnReportGeneratedListener {

    void onSuccess(File file, String fileName);

    void onError();

}
