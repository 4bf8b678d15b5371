/*
 * Builds the print-layout choice screen on top of BaseSelectionFragment: it picks the 14-option or
 * the 2-option set, writes the matching label and item ids into the inherited arrays, inflates the
 * fitting layout and lets bindItems connect them. The 2-option set is used only when the fragment
 * runs as a dialog and its arguments carry Is12Lead = false; every other case gets the 14 options.
 */
package com.jaltedor.ecgtab.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaltedor.ecgtab.R;

public class SelectionPrintModeFragment extends BaseSelectionFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        loadDialogFlag();
        boolean use12x1;
        // loadDialogFlag must run first because isDialog is read here. Missing arguments or a
        // missing Is12Lead key fall back to the 14-option set.
        if(isDialog) {
            Bundle arguments = getArguments();
            if (arguments != null) {
                use12x1 = arguments.getBoolean("Is12Lead", true);
            }          else
                {use12x1 = true;}
        }   else
            {use12x1 =true;}
        // labelIds[i] and itemIds[i] describe the same option, and count says how many slots are
        // filled; entries 0 to 6 use the p_ ids and 7 to 13 the l_ ids.
        if (use12x1) {count = 14;
            labelIds[0] = R.id.tv_check_print_mode_p_12x1;
            labelIds[1] = R.id.tv_check_print_mode_p_6x2_1r;
            labelIds[2] = R.id.tv_check_print_mode_p_3x4_1r_1l;
            labelIds[3] = R.id.tv_check_print_mode_p_3x4_1r_3l;
            labelIds[4] = R.id.tv_check_print_mode_p_3x4_3r;
            labelIds[5] = R.id.tv_check_print_mode_p_1r_3l;
            labelIds[6] = R.id.tv_check_print_mode_p_1r_6l;
            labelIds[7] = R.id.tv_check_print_mode_l_12x1;
            labelIds[8] = R.id.tv_check_print_mode_l_6x2_1r;
            labelIds[9] = R.id.tv_check_print_mode_l_3x4_1r_1l;
            labelIds[10] = R.id.tv_check_print_mode_l_3x4_1r_3l;
            labelIds[11] = R.id.tv_check_print_mode_l_3x4_3r;
            labelIds[12] = R.id.tv_check_print_mode_l_1r_3l;
            labelIds[13] = R.id.tv_check_print_mode_l_1r_6l;
            itemIds[0] = R.id.layout_selection_print_mode_p_12x1;
            itemIds[1] = R.id.layout_selection_print_mode_p_6x2_1r;
            itemIds[2] = R.id.layout_selection_print_mode_p_3x4_1r_1l;
            itemIds[3] = R.id.layout_selection_print_mode_p_3x4_1r_3l;
            itemIds[4] = R.id.layout_selection_print_mode_p_3x4_3r;
            itemIds[5] = R.id.layout_selection_print_mode_p_1r_3l;
            itemIds[6] = R.id.layout_selection_print_mode_p_1r_6l;
            itemIds[7] = R.id.layout_selection_print_mode_l_12x1;
            itemIds[8] = R.id.layout_selection_print_mode_l_6x2_1r;
            itemIds[9] = R.id.layout_selection_print_mode_l_3x4_1r_1l;
            itemIds[10] = R.id.layout_selection_print_mode_l_3x4_1r_3l;
            itemIds[11] = R.id.layout_selection_print_mode_l_3x4_3r;
            itemIds[12] = R.id.layout_selection_print_mode_l_1r_3l;
            itemIds[13] = R.id.layout_selection_print_mode_l_1r_6l;
        }
        else {count = 2;
            labelIds[0] = R.id.tv_check_print_mode_p_6x1;
            labelIds[1] = R.id.tv_check_print_mode_l_6x1;
            itemIds[0] = R.id.layout_selection_print_mode_p_6x1;
            itemIds[1] = R.id.layout_selection_print_mode_l_6x1;
        }
        // Three layouts: dialog with 14 options, dialog with 2, or the non-dialog screen, which
        // always goes with the 14-option ids.
        view = inflater.inflate(
                isDialog ? (use12x1 ? R.layout.fragment_dialog_selection_print_mode :
                                     R.layout.fragment_dialog_selection_print_mode_6_lead) :
                          R.layout.fragment_selection_print_mode, null);

        // bindItems runs last because it needs both the filled id arrays and the inflated view.
        bindItems();
        return view;
    }
}
