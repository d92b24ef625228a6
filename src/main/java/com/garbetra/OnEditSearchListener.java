/*
 * Callback for search editing: onDone gives the keyword, the location and the module type to
 * focus, and onCancel means the edit was abandoned.
 */
package com.garbetra;

import com.garbetra.lib.api.client.model.Module;

public interface OnEditSearchListener {

    public void onDone(String keyword, String location, Class<? extends Module> focusedModule);
    public void onCancel();

}
