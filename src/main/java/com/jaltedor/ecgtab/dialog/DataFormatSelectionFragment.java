/*
 * Supplies the six data-format choices to BaseSelectionFragment: position i of labelIds pairs with
 * position i of itemIds, and count says how many positions are filled. The arrays and view are all
 * set before bindItems is called, which is why the assignments come first and bindItems comes
 * last. loadDialogFlag is called before isDialog is read, and isDialog picks which of two layouts
 * is inflated.
 */
package com.jaltedor.ecgtab.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaltedor.ecgtab.R;

public class DataFormatSelectionFragment extends BaseSelectionFragment {

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        count = 6;
        labelIds[0] = R.id.tv_check_data_format_off;
        labelIds[1] = R.id.tv_check_data_format_emxml;
        labelIds[2] = R.id.tv_check_data_format_scp;
        labelIds[3] = R.id.tv_check_data_format_dicom;
        labelIds[4] = R.id.tv_check_data_format_fdaxml;
        labelIds[5] = R.id.tv_check_data_format_bkg;
        itemIds[0] = R.id.layout_selection_data_format_off;
        itemIds[1] = R.id.layout_selection_data_format_emxml;
        itemIds[2] = R.id.layout_selection_data_format_scp;
        itemIds[3] = R.id.layout_selection_data_format_dicom;
        itemIds[4] = R.id.layout_selection_data_format_fdaxml;
        itemIds[5] = R.id.layout_selection_data_format_bkg;

        loadDialogFlag();
        // The dialog layout is the only one that can hide rows; the other layout is inflated as
        // is, with all six rows.
        if (isDialog) {
            view = inflater.inflate(R.layout.fragment_dialog_selection_dat_format, null);
            Bundle arguments = getArguments();
            // Only an explicit false under "Is12Lead" hides rows: with no arguments, or no such
            // key, getBoolean falls back to true and all six stay visible. When hidden, the scp,
            // dicom, fdaxml and bkg rows go together with their gap views, leaving only the off
            // and emxml rows at positions 0 and 1.
            if (arguments != null && !arguments.getBoolean("Is12Lead", true))
            {
                view.findViewById(R.id.layout_selection_data_format_scp).setVisibility(View.GONE);
                view.findViewById(R.id.view_gap_data_format_scp).setVisibility(View.GONE);
                view.findViewById(R.id.layout_selection_data_format_dicom).setVisibility(View.GONE);
                view.findViewById(R.id.view_gap_data_format_dicom).setVisibility(View.GONE);
                view.findViewById(R.id.layout_selection_data_format_fdaxml).setVisibility(View.GONE);
                view.findViewById(R.id.view_gap_data_format_fdaxml).setVisibility(View.GONE);
                view.findViewById(R.id.layout_selection_data_format_bkg).setVisibility(View.GONE);
                view.findViewById(R.id.view_gap_data_format_bkg).setVisibility(View.GONE);
            }
        }
        else
            view = inflater.inflate(R.layout.fragment_selection_dat_format, null);

        bindItems();

        return view;
    }
}
