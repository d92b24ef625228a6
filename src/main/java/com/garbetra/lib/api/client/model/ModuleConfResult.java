/*
 * Carries the module configuration response: a result list whose first entry maps a resource name
 * to a map from module level to ModuleConf. One instance is kept in a static field so other code
 * can query it after setInstance, and getInstance returns null until then. hasDeal and hasReview
 * look up the results, then the resource name, then the level. If any step is missing they return
 * true, so a feature stays enabled unless a config turns it off.
 */
package com.garbetra.lib.api.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.garbetra.lib.api.client.annotation.ApiResource;
import com.garbetra.lib.api.client.constant.Resource;

import java.util.HashMap;

@ApiResource(Resource.MODULES_CONF)
public class ModuleConfResult extends BaseResult<HashMap<String, HashMap<Integer, ModuleConf>>> {

    public static final Parcelable.Creator<ModuleConfResult> CREATOR = new Parcelable.Creator<ModuleConfResult>() {
        public ModuleConfResult createFromParcel(Parcel source) {
            return new ModuleConfResult(source);
        }

        public ModuleConfResult[] newArray(int size) {
            return new ModuleConfResult[size];
        }
    };
    /**
     * Shared by every caller, and each setInstance call replaces it.
     */
    private static ModuleConfResult instance;

    public static void setInstance(ModuleConfResult _instance) {
        instance = _instance;
    }

    public static ModuleConfResult getInstance() {
        return instance;
    }

    public ModuleConfResult() {
    }

    private ModuleConfResult(Parcel in) {
        super(in);
    }

    /**
     * Only the first results entry is consulted. For example, a resource entry with no key for
     * m.getLevel() yields true.
     */
    public boolean hasDeal(Module m, Resource resource) {
        if (getResults() != null && !getResults().isEmpty()) {
            HashMap<String, HashMap<Integer, ModuleConf>> modulesMap = getResults().get(0);
            if (modulesMap != null) {
                HashMap<Integer, ModuleConf> moduleMap = modulesMap.get(resource.toString());
                if (moduleMap != null) {
                    ModuleConf cnf = moduleMap.get(m.getLevel());
                    return cnf == null || cnf.isDeal();
                }
            }
        }
        return true;
    }

    public boolean hasReview(Module m, Resource resource) {
        if (getResults() != null && !getResults().isEmpty()) {
            HashMap<String, HashMap<Integer, ModuleConf>> modulesMap = getResults().get(0);
            if (modulesMap != null) {
                HashMap<Integer, ModuleConf> moduleMap = modulesMap.get(resource.toString());
                if (moduleMap != null) {
                    ModuleConf cnf = moduleMap.get(m.getLevel());
                    return cnf == null || cnf.isReview();
                }
            }
        }
        return true;
    }
}
