/*
 * Edge glow that remembers whether its current animation began with onAbsorb, a fling hitting the
 * edge, rather than with a pull; finish, onPull and onRelease clear that flag.
 */
package tiny.lib.misc.widget;

import android.content.Context;
import android.widget.EdgeEffect;

import org.jetbrains.annotations.NotNull;

class EdgeEffectIcs extends EdgeEffect {
    private boolean absorbAnim;

    public EdgeEffectIcs(@NotNull Context context) {
        super(context);
    }

    @Override
    public void onAbsorb(int velocity) { absorbAnim = true; super.onAbsorb(velocity);
    }

    @Override
    public void finish() {absorbAnim = false;super.finish();
    }

    @Override
    public void onPull(float deltaDistance) {absorbAnim = false;super.onPull(deltaDistance);
    }

    @Override
    public void onRelease() { absorbAnim = false; super.onRelease();
    }

    /**
     * Also drops the flag once the animation has finished, so later calls return false without
     * another reset.
     */
    public boolean isAbsorbAnim() {
        if(!absorbAnim) return false;else
        if(isFinished()) absorbAnim = false;
        return absorbAnim;
    }
}
