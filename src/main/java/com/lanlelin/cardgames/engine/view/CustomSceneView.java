/*
 * A scene that keeps its children's z-indexes equal to their list positions 0..n-1, so a z-index
 * can be used as a list index. attachChild gives each new child the next z-index. The
 * setHighestDepth methods renumber z-indexes and re-sort so chosen entities draw on top.
 * checkOverlap finds the topmost sprite under a point.
 */
package com.lanlelin.cardgames.engine.view;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;

public class CustomSceneView extends Scene {

    @Override
    public void attachChild(IEntity pEntity) {
        if (mChildren != null) {
            // The new child gets the count before it is added, so it lands on top. Before the
            // child list exists, no z-index is set.
            final int zIndex = mChildren.size();
            pEntity.setZIndex(zIndex);
        }
        super.attachChild(pEntity);
    }

    public IEntity checkOverlap(IEntity pEntity, float pX, float pY) {
        // An entity already on top is returned without hit-testing.
        if (isHighestDepth(pEntity)) {
            return pEntity;
        }

        ArrayList<IEntity> overlapping = new ArrayList<IEntity>();

        for (int i = 0, size = mChildren.size(); i < size; i++) {
            if (mChildren.get(i) instanceof Sprite) {
                Sprite cp = (Sprite) mChildren.get(i);
                if (pX >= cp.getX() && pX <= cp.getX() + cp.getWidth() && pY >= cp.getY() && pY <= cp.getY() + cp.getHeight()) {
                    overlapping.add(cp);
                }
            }
        }

        if (overlapping.size() > 0) {
            int maxZIndex = overlapping.get(0).getZIndex();

            for (int i = 0; i < overlapping.size(); i++) {
                maxZIndex = Math.max(maxZIndex, overlapping.get(i).getZIndex());
            }

            // Reads the list by z-index, which relies on z-index matching list position after
            // sorting.
            return getEntityAtZIndex(maxZIndex);
        }

        return pEntity;
    }

    /**
     * Map keys take the top z-indexes in iteration order, with the first key highest; for example,
     * 10 children and 3 keys get 9, 8 and 7. The other children are then walked from the top down,
     * and any at or above the next free slot are pushed below it one at a time.
     */
    public void setHighestDepth(HashMap<IEntity, IEntity> hash) {
        int zIndex = mChildren.size() - 1;

        Iterator<IEntity> keys = hash.keySet().iterator();

        IEntity s;
        while (keys.hasNext()) {
            s = keys.next();
            s.setZIndex(zIndex);
            zIndex--;
        }

        for (int i = mChildren.size() - 1; i >= 0; i--) {
            Entity s2 = (Entity) mChildren.get(i);

            if (!hash.containsKey(s2) && s2.getZIndex() >= zIndex) {
                s2.setZIndex(zIndex);
                zIndex--;
            }
        }


        this.sortChildren();
    }

    public void setHighestDepth(IEntity pEntity) {
        if (isHighestDepth(pEntity)) {
            return;
        }

        int zIndex = mChildren.size() - 1;
        // Children above the old slot drop by one to fill the gap. For example, with 5 children
        // and the entity at 1, it moves to 4 and those at 2, 3 and 4 become 1, 2 and 3.
        int previousIndex = pEntity.getZIndex();

        pEntity.setZIndex(zIndex);

        for (int i = 0, size = mChildren.size(); i < size; i++) {
            Entity s = (Entity) mChildren.get(i);
            if (s.equals(pEntity)) {
                continue;
            }

            if (s.getZIndex() > previousIndex) {
                s.setZIndex(s.getZIndex() - 1);
            }
        }
        this.sortChildren();
    }

    private boolean isHighestDepth(IEntity pEntity) {
        return pEntity.getZIndex() == mChildren.size() - 1;
    }

    private IEntity getEntityAtZIndex(int zIndex) {
        return mChildren.get(zIndex);
    }
}
