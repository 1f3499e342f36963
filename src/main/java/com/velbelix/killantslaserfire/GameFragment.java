/*
 * Runs one round of the tap game: on resume a handler spawns an ant at once and then every 500 ms
 * in one of five columns, and each ant falls to the bottom of the play area. Tapping an ant
 * removes it from the shared live-ant queue, fires a laser with sparks at it, fades it out,
 * increments the static score in MainActivity and reports code 2 to the activity. An ant that
 * reaches the bottom while the game runs and is still queued ends the round, removes every ant and
 * shows the end dialog. Dialog and back taps forward fixed codes to the hosting activity, which
 * must implement OnSelectedButtonListener.
 */
package com.velbelix.killantslaserfire;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.plattysoft.leonids.ParticleSystem;

import java.util.Queue;
import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;

public class GameFragment extends Fragment implements View.OnClickListener {

    private TextView textViewScore;

    private TextView textViewYES, textViewNO;
    private TextView textViewEndScore;
    private TextView textViewAsk, textViewHead;
    private ImageView imageViewBack;
    private RelativeLayout cameraLayout;
    private RelativeLayout layoutRoot;
    private RelativeLayout layoutDial;

    /**
     * Holds only ants that are still falling and not hit; the end-of-fall check uses membership
     * here to decide whether an ant escaped.
     */
    private final Queue<Ant> ants = new ConcurrentLinkedQueue<>();

    /**
     * Set while paused so that an ant finishing its fall then does not end the game, and so the
     * spawn loop stops.
     */
    private boolean gamePaused;
    /**
     * Once true, the spawn runnable stops reposting itself; onResume clears it.
     */
    private boolean gameOver;

    /**
     * Created anew in each onResume; onPause clears its pending spawns.
     */
    private Handler h;

    private LayoutInflater layoutInflater;

    private OnSelectedButtonListener buttonListener;

    /**
     * Indexed by mMode, so mMode must lie in 0..5 or onCreateView throws
     * ArrayIndexOutOfBoundsException.
     */
    private int[] background = {
            R.drawable.menu1,
            R.drawable.menu2,
            R.drawable.menu3,
            R.drawable.menu4,
            R.drawable.menu5,
            R.drawable.menu6,
    };

    private ParticleSystem ps;

    /**
     * Fall time in ms for a normal ant; the second constant is the fall time for the faster
     * one-in-ten ant.
     */
    private static final int INITIAL_ANIMATION_DURATION = 10000;
    private static final int INITIAL_ANIMATION_DURATION2 = 5000;

    private int mMode;

    /**
     * Updated on each spawn and also used by addLaser to size the laser, so it holds the last
     * measured width.
     */
    private float viewWidth = 0;
    private float viewHeight = 0;

    /**
     * Must be called before onCreateView, which reads mMode to choose the background.
     */
    public void setMode(int Mode) {
        mMode = Mode;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_game, container, false);

        layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        imageViewBack = (ImageView) rootView.findViewById(R.id.imageViewBack);
        textViewScore = (TextView) rootView.findViewById(R.id.textViewScore);
        textViewScore.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "font.ttf"));

        textViewEndScore = (TextView) rootView.findViewById(R.id.textViewEndScore);
        textViewEndScore.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "font.ttf"));

        textViewAsk = (TextView) rootView.findViewById(R.id.textViewAsk);
        textViewAsk.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "font.ttf"));

        textViewHead = (TextView) rootView.findViewById(R.id.textViewHead);
        textViewHead.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "font.ttf"));

        textViewYES = (TextView) rootView.findViewById(R.id.textViewYES);
        textViewYES.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "font.ttf"));

        textViewNO = (TextView) rootView.findViewById(R.id.textViewNO);
        textViewNO.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "font.ttf"));

        //register button listeners
        imageViewBack.setOnClickListener(this);
        textViewYES.setOnClickListener(this);
        textViewNO.setOnClickListener(this);

        cameraLayout = (RelativeLayout) rootView.findViewById(R.id.cameraLayout);
        layoutRoot = (RelativeLayout) rootView.findViewById(R.id.layoutRoot);

        layoutDial = (RelativeLayout) rootView.findViewById(R.id.layoutDial);

        //we need callbacks
        gameOver = false;
        gamePaused = false;
        buttonListener = (OnSelectedButtonListener) getActivity();

        layoutRoot.setBackgroundResource(background[mMode]);

        return rootView;
    }

    public void addNewSpot() {
        // Read on every spawn; before the layout is measured both are 0, which gives a zero-sized
        // ant at x 0.
        viewWidth = cameraLayout.getWidth();
        viewHeight = cameraLayout.getHeight();

        //compute new ant x,y
        float start_x = viewWidth / 5;

        // Seeded with the current time on each spawn, so two spawns in the same millisecond pick
        // the same column and speed.
        Random random = new Random(System.currentTimeMillis());
        // Column 1..5, which also selects sprite ant1..ant5.
        int i = random.nextInt(5) + 1;
        final String drawableName = "ant" + i;
        final int drawableID = getResources().getIdentifier(drawableName, "drawable",
                getActivity().getPackageName());

        // Left edge of column i: (i-1) times a fifth of the width, e.g. width 1000 and i = 3 give
        // x = 400.
        final float x = i * start_x - viewWidth / 5;
        final ImageView spot = (ImageView) layoutInflater.inflate(R.layout.untouched, null);
        spot.setLayoutParams(new RelativeLayout.LayoutParams((int) viewWidth / 5, (int) viewWidth / 5));
        spot.setImageResource(drawableID);
        spot.setX(x);
        // Starts above the visible area so the ant slides in from the top.
        spot.setY(-500);

        final Ant ant = new Ant(spot, i);

        ants.add(ant);

        spot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                touchedSpot(ant);
            }
        });

        cameraLayout.addView(spot);

        int speed;
        // Only a roll of 9 passes, so about one ant in ten falls in 5000 ms instead of 10000 ms.
        if (random.nextInt(10) > 8)
            speed = INITIAL_ANIMATION_DURATION2;
        else
            speed = INITIAL_ANIMATION_DURATION;

        spot.animate().y(viewHeight).setDuration(speed).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {

                // Saved so touchedSpot and the game-over loop can cancel this fall; it is null
                // until this callback runs.
                ant.animationAnt = animation;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Cancelling also lands here, so a hit ant must already be out of the queue, which
                // touchedSpot ensures, or a hit would end the game.
                if (!gamePaused && ants.contains(ant)) {
                    gameOver = true;
                    //cancel all animations; an ant spawned since the last frame has none yet
                    for (Ant a : ants) {
                        if (a.animationAnt != null) {
                            a.animationAnt.cancel();
                        }
                        cameraLayout.removeView(a.picAnt);
                    }
                    // Emptying the queue after removing the views leaves no ant for a later
                    // callback to treat as escaped.
                    ants.clear();
                    //now show game over dialog with scores
                    textViewEndScore.setText("" + MainActivity.mScore);

                    layoutDial.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    public void addLaser(final Ant ant) {
        final ImageView spot = (ImageView) layoutInflater.inflate(R.layout.untouched, null);
        // Laser is one column wide, using the width measured at the last spawn.
        spot.setLayoutParams(new RelativeLayout.LayoutParams((int) viewWidth / 5, (int) viewWidth / 5));
        spot.setImageResource(R.drawable.las);
        spot.setScaleType(ImageView.ScaleType.FIT_XY);
        spot.setX(ant.picAnt.getX());
        // Starts just above the top and reaches the ant's current y in 200 ms.
        spot.setY(-100);

        cameraLayout.addView(spot);
        spot.animate().y(ant.picAnt.getY()).setDuration(200).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Up to 400 spark particles, each living 800 ms, drawn in the parent of the play
                // area so they can extend past it.
                ps = new ParticleSystem((ViewGroup) cameraLayout.getParent(), 400, getResources().getDrawable(R.drawable.spark), 800);
                // Spark scale is divided by the integer resource, so a larger value there gives
                // smaller sparks.
                ps.setScaleRange(2.4f / getResources().getInteger(R.integer.mouse), 4.0f / getResources().getInteger(R.integer.mouse));
                ps.setSpeedRange(0.1f, 0.2f);
                ps.setAcceleration(0.0008f, 90);
                ps.setRotationSpeedRange(90, 180);
                ps.setFadeOut(200, new AccelerateInterpolator());
                // Emits at the bottom centre of the ant, 100 particles per second for 100 ms.
                ps.emit((int) ant.picAnt.getX() + ant.picAnt.getWidth() / 2, (int) ant.picAnt.getY() + ant.picAnt.getHeight(), 100, 100);

                cameraLayout.removeView(spot);

                // Swaps the ant to the dead sprite, then fades it over 3000 ms before removing its
                // view.
                int drawableID = getResources().getIdentifier("dead", "drawable",
                        getActivity().getPackageName());
                ant.picAnt.setImageResource(drawableID);
                Animation animationAnt = new AlphaAnimation(1,0);
                animationAnt.setDuration(3000);
                animationAnt.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        cameraLayout.removeView(ant.picAnt);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                ant.picAnt.startAnimation(animationAnt);
            }
        });
    }

    private void touchedSpot(final Ant ant) {
        // A hit ant no longer answers taps while it fades.
        ant.picAnt.setOnClickListener(null);
        addLaser(ant);

        // Code 2 tells the activity that an ant was hit.
        buttonListener.onGameFragment(2);

        // Removed before the cancel below, because cancelling triggers onAnimationEnd, and an ant
        // still queued there would end the round.
        ants.remove(ant);

        // stop the ant where it was hit
        float x = ant.picAnt.getX();
        float y = ant.picAnt.getY();
        ant.animationAnt.cancel();

        ant.picAnt.setX(x);
        ant.picAnt.setY(y);
        //increment score
        MainActivity.mScore++;
        textViewScore.setText(MainActivity.mScore + "");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the spawn loop and drops its pending spawn, so a quick resume does not run two
        // loops. Ants whose animation ends while paused do not end the game.
        gamePaused = true;
        h.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        //hide dialog
        layoutDial.setVisibility(View.GONE);
        //create game loop
        gamePaused = false;
        // Clearing both flags here lets a new round start after game over or a pause.
        gameOver = false;

        h = new Handler();
        h.post(new Runnable() {
            @Override
            public void run() {
                // The runnable reposts itself only while the game runs, so pausing or a game over
                // ends the loop after the current spawn.
                if (!gamePaused && !gameOver) {

                    addNewSpot();
                    h.postDelayed(this, 500);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        //codes are gonna be sent to activity
        //which will handle this differently
        switch (view.getId()) {
            case R.id.textViewNO:
                buttonListener.onGameFragment(10);
                break;
            case R.id.textViewYES:
                buttonListener.onGameFragment(20);
                break;
            case R.id.imageViewBack:
                buttonListener.onGameFragment(0);
                break;
        }
    }
}
