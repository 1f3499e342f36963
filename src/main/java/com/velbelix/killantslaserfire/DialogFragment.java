/*
 * Inflates a two-choice dialog and reports each tap to the hosting activity as a number: 1 for NO,
 * 2 for YES, and -1 for any other clicked view. The hosting activity must implement
 * OnSelectedButtonListener, or the cast in onClick throws ClassCastException.
 */
package com.velbelix.killantslaserfire;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DialogFragment extends Fragment implements View.OnClickListener {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_dialog, container, false);

        LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.dialogLayout);
        // The background layout uses the same listener, so a tap outside the two choices reaches
        // onClick with the layout's id and is reported as -1.
        linearLayout.setOnClickListener(this);

        TextView textViewNO = (TextView) rootView.findViewById(R.id.textViewNO);
        TextView textViewYES = (TextView) rootView.findViewById(R.id.textViewYES);

        TextView textView = (TextView) rootView.findViewById(R.id.textViewDialog);

        // Each call loads the asset font anew rather than sharing one Typeface.
        textViewNO.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "font.ttf"));
        textViewYES.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "font.ttf"));
        textView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "font.ttf"));

        //register listeners
        textViewNO.setOnClickListener(this);
        textViewYES.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onClick(View view) {
        int index = translateIdToIndex(view.getId());
        //we will call method in activity
        //link will be througt OnSelectedButtonListener interface
        OnSelectedButtonListener listener = (OnSelectedButtonListener) getActivity();
        listener.onDialogSelected(index);
    }

    int translateIdToIndex(int id) {
        // Stays -1 for any id not matched below, such as the dialogLayout background.
        int value = -1;
        //1 = NO
        //2 = YES
        switch (id) {
            case R.id.textViewNO:
                value = 1;
                break;
            case R.id.textViewYES:
                value = 2;
                break;
        }
        return value;
    }
}
