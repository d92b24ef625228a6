/*
 * Reports which module item was picked and its position in the list.
 */
package com.garbetra;

import com.garbetra.lib.api.client.model.Module;

public interface OnModuleSelectionListener {

    public void onModuleSelected(int position, Module module);

}
