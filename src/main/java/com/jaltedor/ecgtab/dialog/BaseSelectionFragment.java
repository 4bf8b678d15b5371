/*
 * Shared engine for single-choice lists. A subclass fills count, labelIds and itemIds in matching
 * order, inflates view, then calls bindItems, which marks the preselected entry with a √ and makes
 * each item row clickable. A click moves the mark, sends the row's position to the target fragment
 * through onActivityResult, and pops one back-stack entry.
 */
package com.jaltedor.ecgtab.dialog;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class BaseSelectionFragment extends Fragment implements View.OnClickListener
{
    protected View view = null;
    protected TextView selectedLabel = null;
    protected int count = 0;
    /**
     * Fixed capacity of 20: count must not exceed it, and labelIds[i] must be the check label
     * inside row itemIds[i].
     */
    protected int[] labelIds = new int[20];
    protected int[] itemIds = new int[20];
    protected boolean isDialog = false;
    protected boolean isCommon = false;

    protected void loadCommonFlag()
    {
        Bundle bundle = this.getArguments();
        if (bundle != null)
        {
            isCommon = bundle.getBoolean("IsCommon", false);
        }
    }

    protected void loadDialogFlag()
    {
        Bundle bundle = this.getArguments();
        if (bundle != null)
        {
            isDialog = bundle.getBoolean("IsDialog", false);
        }
    }
    
    protected void bindItems()
    {
        Bundle bundle = this.getArguments();
        if (bundle != null)
        {
            // Defaulting to count puts a missing Index outside 0..count-1, so no entry starts
            // checked.
            int selectedIndex = bundle.getInt("Index", count);

            if (selectedIndex >= 0 && selectedIndex < count)
            {
                selectedLabel = (TextView) view.findViewById(labelIds[selectedIndex]);
                selectedLabel.setText("\u221a");
            }
        }

        // view must already be inflated here; every row from 0 to count-1 gets this fragment as
        // its listener.
        for (int index = 0; index < count; ++index)
        {
            view.findViewById(itemIds[index]).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v)
    {
        for (int index = 0; index < count; ++index)
        {
            if (v.getId() == itemIds[index])
            {
                // This is null when nothing was preselected and no earlier click happened.
                if (selectedLabel != null)
                {
                    selectedLabel.setText("");
                }
                selectedLabel = view.findViewById(labelIds[index]);
                selectedLabel.setText("\u221a");

                if (getTargetFragment() != null)
                {
                    Intent intent = new Intent();
                    intent.putExtra("Index", index);
                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                }

                FragmentManager fragmentMgr;
                // A dialog list pops from the parent fragment's child manager, so
                // getParentFragment must be non-null in that case; otherwise the activity's
                // manager is popped.
                if (isDialog)
                {
                    fragmentMgr = getParentFragment().getChildFragmentManager();
                }
                else
                {
                    fragmentMgr = getActivity().getFragmentManager();
                }
                fragmentMgr.popBackStack();

                break;
            }
        }
    }
}
