/*
 * Builds the start screen: it inflates the layout, gives three text buttons a font loaded from
 * assets, animates the start button and two star images, and reports the screen to Firebase
 * Analytics. Taps on the text buttons go through onClick, which turns the view id into an index
 * with translateIdToIndex and passes it to the hosting activity. The hosting activity must
 * implement OnSelectedButtonListener, or the casts fail. The sound icon has its own touch
 * listener, which sends code 101 when the finger is lifted. mFirebaseAnalytics is set in
 * onCreateView, so translateIdToIndex needs that to have run first.
 */
package com.velbelix.killantslaserfire;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

public class StartFragment extends Fragment implements View.OnClickListener {

    private FirebaseAnalytics mFirebaseAnalytics;

    public StartFragment() {
        // Required empty public constructor

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_start, container, false);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        mFirebaseAnalytics.setCurrentScreen(getActivity(), "StartScreen", null);
        ((OnSelectedButtonListener) getActivity()).onAnalytics("StartScreen");

        TextView buttonStart = (TextView) rootView.findViewById(R.id.textViewStart);
        TextView buttonMoreGames = (TextView) rootView.findViewById(R.id.textViewMoreGames);
        TextView textViewRating = (TextView) rootView.findViewById(R.id.textViewRating);
        // Each of these three calls loads the typeface from the assets again, so one font file is
        // parsed three times.
        buttonStart.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "font.ttf"));
        buttonMoreGames.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "font.ttf"));
        textViewRating.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "font.ttf"));
        final ImageView imageViewStar1 = (ImageView) rootView.findViewById(R.id.imageViewStar1);
        final ImageView imageViewStar2 = (ImageView) rootView.findViewById(R.id.imageViewStar2);
        // All three text views share this fragment as their listener, so onClick tells them apart
        // by view id.
        buttonStart.setOnClickListener(this);
        buttonMoreGames.setOnClickListener(this);
        textViewRating.setOnClickListener(this);
        final ImageView imageViewSound = (ImageView) rootView.findViewById(R.id.imageViewSound);
        imageViewSound.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        imageViewSound.setScaleX(1f);
                        imageViewSound.setScaleY(1f);
                        // The icon is chosen as the opposite of the current MainActivity.isSound
                        // value, and it is set before the activity is told about the change
                        // through code 101.
                        if (MainActivity.isSound) {
                            imageViewSound.setImageResource(R.drawable.btn_sound_off);
                        } else {
                            imageViewSound.setImageResource(R.drawable.btn_sound_on);
                        }
                        ((OnSelectedButtonListener) getActivity()).onStartFragmentSelected(101);
                        break;
                    case MotionEvent.ACTION_DOWN:
                        // A press enlarges the icon by 10% and ACTION_UP restores it to 1, which
                        // gives the button visible press feedback.
                        imageViewSound.setScaleX(1.1f);
                        imageViewSound.setScaleY(1.1f);
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        break;
                }
                // Returning true consumes ACTION_DOWN, and Android only delivers the later
                // ACTION_UP to a listener that consumed the down event.
                return true;
            }
        });

        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.alpha);
        buttonStart.startAnimation(animation);
        Animation animationStar = AnimationUtils.loadAnimation(getContext(), R.anim.stars);
        // Both stars share one Animation instance, so they animate in step.
        imageViewStar1.startAnimation(animationStar);
        imageViewStar2.startAnimation(animationStar);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        int buttonId = translateIdToIndex(v.getId());
        OnSelectedButtonListener listener = (OnSelectedButtonListener) getActivity();
        listener.onStartFragmentSelected(buttonId);
    }

    /**
     * Maps the start button to 1, more games to 2 and rating to 3; any other id gives -1, which
     * onClick still forwards to the listener.
     */
    int translateIdToIndex(int id){
        int index = -1;

        switch (id) {
            case R.id.textViewStart:
                index = 1;
                break;

            case R.id.textViewMoreGames:
                index = 2;
                // The more-games and rating taps also log a SELECT_CONTENT event with the button's
                // name before the index is returned.
                Bundle params2 = new Bundle();
                params2.putString(FirebaseAnalytics.Param.ITEM_NAME, "button_More_Games");
                params2.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "button");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params2);
                break;

            case R.id.textViewRating:
                index = 3;
                Bundle params3 = new Bundle();
                params3.putString(FirebaseAnalytics.Param.ITEM_NAME, "button_Rating");
                params3.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "button");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params3);
                break;

            default:
                break;
        }

        return index;
    }
}
