/*
 * Replaces a spinner's own drop-down with a multi-choice AlertDialog built from an item array and
 * a parallel array of check flags. setItems resets every check to false. Each tick in the dialog
 * writes straight into the flag array and rebuilds the one-row adapter, so the closed spinner
 * shows the chosen items joined with commas. Callers read the choice back as indices or as that
 * same joined string.
 */
package com.prideria.dssd.core.ui.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

/** A spinner whose click shows a multi-choice dialog; it shows the chosen items joined with commas. */
public class MultiSelectionSpinner extends Spinner implements DialogInterface.OnMultiChoiceClickListener {
    /**
     * mItems and mSelection stay the same length, because setItems replaces both together.
     */
    private String[] mItems = new String[0];
    private boolean[] mSelection = new boolean[0];
    private ArrayAdapter<String> mAdapter;

    public MultiSelectionSpinner(Context context) {
        super(context);
        init(context);
    }

    public MultiSelectionSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item);
        super.setAdapter(mAdapter);
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        // which is the item's position in mItems, since the dialog is built from that array.
        mSelection[which] = isChecked;
        showSelection();
    }

    @Override
    public boolean performClick() {
        // The dialog is given mSelection itself, so it opens with the current checks. OK needs no
        // handler because onClick has already stored each change.
        new AlertDialog.Builder(getContext())
                .setMultiChoiceItems(mItems, mSelection, this)
                .setPositiveButton(android.R.string.ok, null)
                .show();
        return true;
    }

    public void setItems(List<String> items) {
        mItems = items.toArray(new String[0]);
        mSelection = new boolean[mItems.length];
        showSelection();
    }

    public List<Integer> getSelectedIndices() {
        List<Integer> indices = new ArrayList<>();
        for (int i = 0; i < mItems.length; i++) {
            if (mSelection[i]) {
                indices.add(i);
            }
        }
        return indices;
    }

    public String getSelectedItemsAsString() {
        StringBuilder sb = new StringBuilder();
        // Example: with items A, B, C and A and C checked the result is "A,C"; with none checked
        // it is an empty string.
        for (int i : getSelectedIndices()) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(mItems[i]);
        }
        return sb.toString();
    }

    /**
     * After this the adapter holds one row, the joined text, which the spinner shows as its
     * selection.
     */
    private void showSelection() {
        mAdapter.clear();
        mAdapter.add(getSelectedItemsAsString());
    }
}
