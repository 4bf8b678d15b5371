/*
 * Builds the lead picker, whose visible rows and option order depend on the lead system index that
 * loadLeadSystem stores in leadSystem. onCreateView first fills optionTextIds and optionLayoutIds
 * with every lead in a fixed default order and then inflates the layout. For the current lead
 * system it hides the rows that do not belong, together with the gap view after each one. It also
 * moves the remaining leads' ids down so the shown leads sit at the lowest indices, and sets
 * optionCount to how many are shown. bindOptions from the base class runs only after all of this,
 * so the count and both arrays are final by then.
 */
package com.jaltedor.ecgtab.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaltedor.ecgtab.R;

/**
 * Lead selection fragment
 *
 */

public class LeadSelectionFragment extends AbstractSelectionFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // fill array resources
        optionCount = 18;
        // The default order puts the limb leads I, II, III, aVR, aVL and aVF at indices 0 to 5, V1
        // to V9 at 6 to 14, and V3R to V6R at 15 to 18. The lead-system cases below overwrite
        // selected slots of this order.
        optionTextIds[0] = R.id.tv_check_lead_i;
        optionTextIds[1] = R.id.tv_check_lead_ii;
        optionTextIds[2] = R.id.tv_check_lead_iii;
        optionTextIds[3] = R.id.tv_check_lead_avr;
        optionTextIds[4] = R.id.tv_check_lead_avl;
        optionTextIds[5] = R.id.tv_check_lead_avf;
        optionTextIds[6] = R.id.tv_check_lead_v1;
        optionTextIds[7] = R.id.tv_check_lead_v2;
        optionTextIds[8] = R.id.tv_check_lead_v3;
        optionTextIds[9] = R.id.tv_check_lead_v4;
        optionTextIds[10] = R.id.tv_check_lead_v5;
        optionTextIds[11] = R.id.tv_check_lead_v6;
        optionTextIds[12] = R.id.tv_check_lead_v7;
        optionTextIds[13] = R.id.tv_check_lead_v8;
        optionTextIds[14] = R.id.tv_check_lead_v9;
        optionTextIds[15] = R.id.tv_check_lead_v3r;
        optionTextIds[16] = R.id.tv_check_lead_v4r;
        optionTextIds[17] = R.id.tv_check_lead_v5r;
        optionTextIds[18] = R.id.tv_check_lead_v6r;

        // Layout ids mirror the text ids index for index. Every reassignment below changes both
        // arrays at the same index, so a row's check text and its layout stay paired.
        optionLayoutIds[0] = R.id.layout_selection_lead_i;
        optionLayoutIds[1] = R.id.layout_selection_lead_ii;
        optionLayoutIds[2] = R.id.layout_selection_lead_iii;
        optionLayoutIds[3] = R.id.layout_selection_lead_avr;
        optionLayoutIds[4] = R.id.layout_selection_lead_avl;
        optionLayoutIds[5] = R.id.layout_selection_lead_avf;
        optionLayoutIds[6] = R.id.layout_selection_lead_v1;
        optionLayoutIds[7] = R.id.layout_selection_lead_v2;
        optionLayoutIds[8] = R.id.layout_selection_lead_v3;
        optionLayoutIds[9] = R.id.layout_selection_lead_v4;
        optionLayoutIds[10] = R.id.layout_selection_lead_v5;
        optionLayoutIds[11] = R.id.layout_selection_lead_v6;
        optionLayoutIds[12] = R.id.layout_selection_lead_v7;
        optionLayoutIds[13] = R.id.layout_selection_lead_v8;
        optionLayoutIds[14] = R.id.layout_selection_lead_v9;
        optionLayoutIds[15] = R.id.layout_selection_lead_v3r;
        optionLayoutIds[16] = R.id.layout_selection_lead_v4r;
        optionLayoutIds[17] = R.id.layout_selection_lead_v5r;
        optionLayoutIds[18] = R.id.layout_selection_lead_v6r;

        // Must run before the switch, which reads leadSystem.
        loadLeadSystem();

        // Inflated before the switch because every case hides views through rootView.
        rootView = inflater.inflate(R.layout.fragment_selection_lead, container, false);

        // set visibility of options
        switch (leadSystem) {
            case 0:
            case 1:
                // show 9 or 12 leads
                optionCount = 12;

                // System 0 shows nine leads: I, II, III, aVR, aVL, aVF, V1, V3 and V5. V3 and V5
                // are shifted from indices 8 and 10 to 7 and 8 so they directly follow V1 at index
                // 6. The ids left at indices 9 and above lie beyond optionCount.
                if (leadSystem == 0) {
                    optionCount = 9;

                    // V3 and V5 take the slots following V1
                    optionTextIds[7] = R.id.tv_check_lead_v3;
                    optionTextIds[8] = R.id.tv_check_lead_v5;

                    optionLayoutIds[7] = R.id.layout_selection_lead_v3;
                    optionLayoutIds[8] = R.id.layout_selection_lead_v5;

                    // remove V2 from contents
                    rootView.findViewById(R.id.layout_selection_lead_v2).setVisibility(View.GONE);
                    // Each removed lead has a row and a separate gap view. Both are set GONE so no
                    // empty spacing remains where the row was.
                    rootView.findViewById(R.id.view_gap_lead_v2).setVisibility(View.GONE);

                    // remove V4 from contents
                    rootView.findViewById(R.id.layout_selection_lead_v4).setVisibility(View.GONE);
                    rootView.findViewById(R.id.view_gap_lead_v4).setVisibility(View.GONE);

                    // remove V6 from contents
                    rootView.findViewById(R.id.layout_selection_lead_v6).setVisibility(View.GONE);
                    rootView.findViewById(R.id.view_gap_lead_v6).setVisibility(View.GONE);
                }

                // remove V7 from contents
                rootView.findViewById(R.id.layout_selection_lead_v7).setVisibility(View.GONE);
                rootView.findViewById(R.id.view_gap_lead_v7).setVisibility(View.GONE);

                // remove V8 from contents
                rootView.findViewById(R.id.layout_selection_lead_v8).setVisibility(View.GONE);
                rootView.findViewById(R.id.view_gap_lead_v8).setVisibility(View.GONE);

                // remove V9 from contents
                rootView.findViewById(R.id.layout_selection_lead_v9).setVisibility(View.GONE);
                rootView.findViewById(R.id.view_gap_lead_v9).setVisibility(View.GONE);

                // remove V3R from contents
                rootView.findViewById(R.id.layout_selection_lead_v3r).setVisibility(View.GONE);
                rootView.findViewById(R.id.view_gap_lead_v3r).setVisibility(View.GONE);

                // remove V4R from contents
                rootView.findViewById(R.id.layout_selection_lead_v4r).setVisibility(View.GONE);
                rootView.findViewById(R.id.view_gap_lead_v4r).setVisibility(View.GONE);

                // remove V5R from contents
                rootView.findViewById(R.id.layout_selection_lead_v5r).setVisibility(View.GONE);
                rootView.findViewById(R.id.view_gap_lead_v5r).setVisibility(View.GONE);

                // remove V6R from contents
                rootView.findViewById(R.id.layout_selection_lead_v6r).setVisibility(View.GONE);
                rootView.findViewById(R.id.view_gap_lead_v6r).setVisibility(View.GONE);
                break;
            case 2:
                // show 15 leads with V7, V8 and V9
                optionCount = 15;

                // remove V3R from contents
                rootView.findViewById(R.id.layout_selection_lead_v3r).setVisibility(View.GONE);
                rootView.findViewById(R.id.view_gap_lead_v3r).setVisibility(View.GONE);

                // remove V4R from contents
                rootView.findViewById(R.id.layout_selection_lead_v4r).setVisibility(View.GONE);
                rootView.findViewById(R.id.view_gap_lead_v4r).setVisibility(View.GONE);

                // remove V5R from contents
                rootView.findViewById(R.id.layout_selection_lead_v5r).setVisibility(View.GONE);
                rootView.findViewById(R.id.view_gap_lead_v5r).setVisibility(View.GONE);

                // remove V6R from contents
                rootView.findViewById(R.id.layout_selection_lead_v6r).setVisibility(View.GONE);
                rootView.findViewById(R.id.view_gap_lead_v6r).setVisibility(View.GONE);
                break;
            // Systems 3 and 4 replace V7 to V9 with right-sided leads. V3R and V4R move into
            // indices 12 and 13, and index 14 gets V5R for system 3 or V6R for system 4. For
            // example, system 4 ends with V6 at 11, V3R at 12, V4R at 13 and V6R at 14.
            case 3:
            case 4:
                // remove V7 from contents
                rootView.findViewById(R.id.layout_selection_lead_v7).setVisibility(View.GONE);
                rootView.findViewById(R.id.view_gap_lead_v7).setVisibility(View.GONE);

                // remove V8 from contents
                rootView.findViewById(R.id.layout_selection_lead_v8).setVisibility(View.GONE);
                rootView.findViewById(R.id.view_gap_lead_v8).setVisibility(View.GONE);

                // remove V9 from contents
                rootView.findViewById(R.id.layout_selection_lead_v9).setVisibility(View.GONE);
                rootView.findViewById(R.id.view_gap_lead_v9).setVisibility(View.GONE);

                // show 15 leads with V3R, V4R and one of V5R/V6R
                optionCount = 15;

                // V3R and V4R take the slots of V7 and V8
                optionTextIds[12] = R.id.tv_check_lead_v3r;
                optionTextIds[13] = R.id.tv_check_lead_v4r;

                optionLayoutIds[12] = R.id.layout_selection_lead_v3r;
                optionLayoutIds[13] = R.id.layout_selection_lead_v4r;

                // Whichever of V5R and V6R is unused gets hidden, and the other one's ids are
                // written into slot 14 of both arrays.
                if (leadSystem == 3) {

                    // remove V6R from contents
                    rootView.findViewById(R.id.layout_selection_lead_v6r).setVisibility(View.GONE);
                    rootView.findViewById(R.id.view_gap_lead_v6r).setVisibility(View.GONE);

                    // set V5R to the last lead
                    optionTextIds[14] = R.id.tv_check_lead_v5r;
                    optionLayoutIds[14] = R.id.layout_selection_lead_v5r;
                } else {
                    // remove V5R from contents
                    rootView.findViewById(R.id.layout_selection_lead_v5r).setVisibility(View.GONE);
                    rootView.findViewById(R.id.view_gap_lead_v5r).setVisibility(View.GONE);

                    // set V6R to the last lead
                    optionTextIds[14] = R.id.tv_check_lead_v6r;
                    optionLayoutIds[14] = R.id.layout_selection_lead_v6r;
                }
                break;
            // System 5 uses the default indices 0 to 17, which already end with V5R, so only V6R's
            // views need hiding.
            case 5:
                // show 18 leads without V6R
                optionCount = 18;

                // remove V6R from contents
                rootView.findViewById(R.id.layout_selection_lead_v6r).setVisibility(View.GONE);
                rootView.findViewById(R.id.view_gap_lead_v6r).setVisibility(View.GONE);
                break;
            // System 6 hides V5R and moves V6R from index 18 into index 17, so the eighteen shown
            // leads still fill indices 0 to 17.
            case 6:
                // show 18 leads without V5R
                optionCount = 18;

                // remove V5R from contents
                rootView.findViewById(R.id.layout_selection_lead_v5r).setVisibility(View.GONE);
                rootView.findViewById(R.id.view_gap_lead_v5r).setVisibility(View.GONE);

                // set V6R to the last lead
                optionTextIds[17] = R.id.tv_check_lead_v6r;
                optionLayoutIds[17] = R.id.layout_selection_lead_v6r;
                break;
            // Any other value hides nothing and keeps optionCount at 18 with the default order.
            default:
                break;
        }

        // Called last, once optionCount and both id arrays match the lead system and the unused
        // rows are hidden.
        bindOptions();

        return rootView;
    }
}
