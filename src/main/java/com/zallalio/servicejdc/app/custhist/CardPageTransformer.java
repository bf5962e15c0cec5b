package com.zallalio.servicejdc.app.custhist;

import android.view.View;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import com.zallalio.servicejdc.app.R;

/**
 * This class transform the pages in ViewPager to apply two effects:
 * 1. It increases the elevation of the top Card in ViewPager, this will make a shadow apply on the focused page.
 * 2. It keeps the center page in the highest position, and decrease the height of its two neighbours.
 */
public class CardPageTransformer implements ViewPager.PageTransformer {

    private int baseElevation;
    private int elevationRange;
    private float sideScale;


    /**
     * Construct the transform with required params.
     * @param baseElevation The lowest elevation (when not in focus).
     * @param elevationRange The difference between the baseElevation and maxElevation;
     *                                maxElevation = baseElevation + elevationRange;
     * @param sideScale The scaleY of the side pages.
     */
    public CardPageTransformer(int baseElevation, int elevationRange, float sideScale) {
        this.baseElevation = baseElevation;
        this.elevationRange = elevationRange;
        this.sideScale = sideScale;
    }
    @Override
    public void transformPage(View page, float position) {
        // Each page must be a ConstraintLayout that holds custhist_list_item_cardView, or the
        // casts fail.
        ConstraintLayout rootLayout = (ConstraintLayout) page;
        CardView cardView = (CardView) rootLayout.findViewById(R.id.custhist_list_item_cardView);

        float absPosition = Math.abs(position);
        // When both values are 0, elevation is never set, so the card keeps its layout elevation.
        boolean shouldSetElevation = (baseElevation != 0 || elevationRange != 0);

        // Pages one or more positions away stay at the side values. In between, both values change
        // linearly with the offset.
        if (absPosition >= 1) {

            if(shouldSetElevation) {
                cardView.setElevation(baseElevation);
            }
            cardView.setScaleY(sideScale);

        } else {

            if(shouldSetElevation) {
                // This will transform elevation from baseElevation to baseElevation+elevationRange
                cardView.setElevation((1 - absPosition) * elevationRange + baseElevation);
            }
            // This will transform scaleY from 1 to sideScale
            cardView.setScaleY((sideScale - 1) * absPosition + 1);

        }

    }
}
