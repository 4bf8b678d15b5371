/*
 * Builds a read-only about view. It inflates one layout, hides the rows that do not apply to the
 * current mode flags of ECG_Main_Activity, and fills text views with strings read from static
 * fields of AppUtils.AppPaths. Only the view field of BaseSelectionFragment is used: no click
 * handlers are bound, so this screen never reports a selection.
 */
package com.jaltedor.ecgtab.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltedor.ecgtab.ECG_Main_Activity;
import com.jaltedor.ecgtab.AppUtils;
import com.jaltedor.ecgtab.R;

public class AboutFragment extends BaseSelectionFragment
{
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState)
    {
        // Zero items, so the base class's click loop has nothing to match.
        count = 0;

        view = inflater.inflate(R.layout.fragment_selection_about, null);

        // The analysis row and its gap are shown only in standard mode.
        if (!ECG_Main_Activity.isStandardMode) {
            view.findViewById(R.id.view_gap_about_version_analysis).setVisibility(View.GONE);
            view.findViewById(R.id.layout_about_version_analysis).setVisibility(View.GONE);
        }

        // The network and ecgnet rows both need web access. When it is enabled, the ecgnet row
        // also needs isEcgNet, so that row shows only when both flags are true.
        if (!ECG_Main_Activity.isWebEnabled) {
            view.findViewById(R.id.view_gap_about_version_network).setVisibility(View.GONE);
            view.findViewById(R.id.layout_about_version_network).setVisibility(View.GONE);
            view.findViewById(R.id.view_gap_about_version_ecgnet).setVisibility(View.GONE);
            view.findViewById(R.id.layout_about_version_ecgnet).setVisibility(View.GONE);
        } else if (!ECG_Main_Activity.isEcgNet) {
            view.findViewById(R.id.view_gap_about_version_ecgnet).setVisibility(View.GONE);
            view.findViewById(R.id.layout_about_version_ecgnet).setVisibility(View.GONE);
        }

        String fullVersion = "";
        if (ECG_Main_Activity.isStandardMode) {
            fullVersion = AppUtils.AppPaths.accountId + AppUtils.AppPaths.accountName;
        } else {
            // This takes accountId up to its first '.', so accountId must contain one: otherwise
            // indexOf returns -1 and substring(0, -1) throws.
            fullVersion = ECG_Main_Activity.versionReleaseText + AppUtils.AppPaths.accountId.substring(0, AppUtils.AppPaths.accountId.indexOf(".")) + "  " + ECG_Main_Activity.versionFullText + AppUtils.AppPaths.accountId;
        }

        ((TextView) view.findViewById(R.id.tv_about_version_app)).setText(fullVersion);

        ((TextView) view.findViewById(R.id.tv_about_version_analysis)).setText(AppUtils.AppPaths.hospitalCode);
        ((TextView) view.findViewById(R.id.tv_about_version_standard_format)).setText(AppUtils.AppPaths.deviceCode);
        ((TextView) view.findViewById(R.id.tv_about_version_standard_format_ex)).setText(AppUtils.AppPaths.appId);
        ((TextView) view.findViewById(R.id.tv_about_version_network)).setText(AppUtils.AppPaths.appSecret);

        if (ECG_Main_Activity.isEcgNet && ECG_Main_Activity.isWebEnabled) {
            ((TextView) view.findViewById(R.id.tv_about_version_ecgnet)).setText(AppUtils.AppPaths.cachedToken);
        }

        return view;
    }
}
