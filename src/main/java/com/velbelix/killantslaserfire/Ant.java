/*
 * Holds one falling ant: its image view, the sprite number it was built with, and its running
 * animator once that starts.
 */
package com.velbelix.killantslaserfire;

import android.animation.Animator;
import android.widget.ImageView;

public class Ant {
    ImageView picAnt;
    int idAnt;
    /**
     * Stays null until the animator's start callback stores it.
     */
    Animator animationAnt;

    public Ant(ImageView picAnt, int idAnt) {
        this.picAnt = picAnt;
        this.idAnt = idAnt;
        animationAnt = null;
    }
}
