/*
 * A list of managers that starts them in dependency order. Managers without a DependsOn annotation
 * are initialized right away by initializeRoots, while startDependent makes each annotated manager
 * wait for change callbacks from the managers it names before calling init. Lookups are by exact
 * class, and a named class absent from the list throws.
 */
package com.zenvano.lvd.view;

import com.zenvano.ads.Sr;
import com.zenvano.ads.Layout;

import java.util.ArrayList;
import java.util.List;

public class ManagerList extends ArrayList<Layout.BaseManager> {

    private ArrayList<Layout.BaseManager> findManagers(Class[] classes) {
        ArrayList<Layout.BaseManager> result = new ArrayList<>();
        for (Class clazz : classes) {
            result.add(findManager(clazz));
        }
        return result;
    }

    public Layout.BaseManager findManager(Class clazz) {
        for (Layout.BaseManager manager : this) {
            // Matches the exact runtime class, so a subclass of the requested class is not found.
            if(manager.getClass().equals(clazz)) {
                return manager;
            }
        }
        throw new RuntimeException("Cant find manager with class name " + clazz.getSimpleName());
    }

    public List<Layout.BaseManager> getDependencies(Layout.BaseManager newManager) {
        Layout.DependsOn dependencies = newManager.getClass().getAnnotation(Layout.DependsOn.class);
        if(dependencies == null) {
            return null;
        }
        List<Layout.BaseManager> managers = findManagers(dependencies.types());
        // findManagers throws instead of skipping unknown classes, so this empty case arises only
        // when DependsOn lists no types, and such a manager counts as a root.
        if(managers.size() == 0) {
            return null;
        }
        return managers;
    }

    public void initializeRoots(Sr contextHost) {
        for(Layout.BaseManager newManager : this) {
            if(getDependencies(newManager) == null) {
                newManager.init(contextHost);
            }
        }
    }

    public void addListenerToAll(Layout.BaseManager.ManagerListener listener) {
        for(Layout.BaseManager manager : this) {
            manager.addListener(listener);
        }
    }

    // Initializes each dependent manager once all of its dependencies have reported back
    public void startDependent(Sr contextHost) {
        for (Layout.BaseManager current : this) {
            List<Layout.BaseManager> dependencies = getDependencies(current);
            if(dependencies == null) {
                continue;
            }

            // One listener per dependent manager counts callbacks, not distinct managers: a
            // dependency that reports twice counts twice, init runs only when the count hits
            // exactly zero, and callbacks fired before this runs are not counted.
            Layout.BaseManager.ManagerListener listener = new Layout.BaseManager.ManagerListener() {
                int remaining = dependencies.size();
                @Override
                public void onChanged(Layout.BaseManager object) {
                    remaining--;
                    if(remaining == 0) {
                        current.init(contextHost);
                    }
                }
            };

            for (Layout.BaseManager dep : dependencies) {
                dep.addListener(listener);
            }
        }
    }
}
