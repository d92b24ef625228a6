package com.garbetra.lib.api.client.model;

import android.os.Parcelable;

import com.garbetra.lib.api.client.annotation.ApiResource;
import com.garbetra.lib.api.client.constant.OrderBy;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the items of each module (listing, event, deal, classified, article, blog post).
 * It declares no fields: each item keeps its own, for Jackson, ORMLite and its Parcel.
 */
public abstract class Module implements Parcelable {

    public Module() {
    }

    public abstract long getId();

    /**
     * The item's level, the key of its configuration inside its resource's modules_conf entry.
     */
    public abstract int getLevel();

    /**
     * Maps each key of ModuleConf.general (the item's JSON field name) to the Java field that
     * holds it; null when the item has no level fields.
     */
    public abstract Map<String, String> getLevelFieldsMap();

    public abstract OrderBy[] getSortSupported();

    /**
     * The item's photos; items without a gallery have none.
     */
    public ArrayList<Photo> getGallery() {
        return null;
    }

    /**
     * Applies what the item's level may show, from results[0][resource][level] of the modules
     * configuration: the gallery keeps at most ModuleConf.images photos, and each level field
     * whose key is not in ModuleConf.general is cleared. Without a configuration for the level
     * the item stays as it came.
     */
    public void applyModuleConf(ModuleConfResult conf, ApiResource res) {
        // No configuration, no results or no resource leaves the item unchanged.
        if (conf == null || res == null || conf.getResults() == null || conf.getResults().isEmpty()) {
            return;
        }
        HashMap<String, HashMap<Integer, ModuleConf>> modulesMap = conf.getResults().get(0);
        // Resources are keyed by res.value() as a string.
        HashMap<Integer, ModuleConf> moduleMap = modulesMap == null ? null : modulesMap.get(res.value().toString());
        // The level boxes to an Integer key; a level missing from the map means no limits apply.
        ModuleConf cnf = moduleMap == null ? null : moduleMap.get(getLevel());
        if (cnf == null) {
            return;
        }

        ArrayList<Photo> gallery = getGallery();
        // Example: images 3 with 5 photos removes indices 3 and 4; a negative images empties the
        // gallery, since Math.max keeps the start at 0.
        if (gallery != null && gallery.size() > cnf.getImages()) {
            gallery.subList(Math.max(cnf.getImages(), 0), gallery.size()).clear();
        }

        Map<String, String> fields = getLevelFieldsMap();
        if (fields != null) {
            List<String> general = cnf.getGeneral();
            for (Map.Entry<String, String> entry : fields.entrySet()) {
                // A null or empty general list clears every level field.
                if (general == null || !general.contains(entry.getKey())) {
                    clearField(entry.getValue());
                }
            }
        }
    }

    private void clearField(String name) {
        try {
            // getDeclaredField sees only the concrete class's own fields, so each item declares
            // its level fields itself, as reference types, because they are set to null.
            Field field = getClass().getDeclaredField(name);
            field.setAccessible(true);
            field.set(this, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No level field " + name + " in " + getClass().getName(), e);
        }
    }
}
