/*
 * Fades views in with the platform's standard fade_in animation. The view is made visible first so
 * the animation can be seen.
 */
package mx.rendadex.techelkm.Animaciones;

import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;

public class AnimationUtil {

    /**
     * Makes the view visible and fades it in.
     */
    public static void startAnimation(Context context, View view) {
        view.setVisibility(View.VISIBLE);
        view.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
    }
}
