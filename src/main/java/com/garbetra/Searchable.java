/*
 * Runs a search by keyword and location, optionally limited to one module type.
 */
package com.garbetra;

import com.garbetra.lib.api.client.model.Module;

public interface Searchable {

    public void search(String keyword, String location, Class<? extends Module> focusedModule);

}
