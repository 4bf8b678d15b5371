/*
 * Builds the About screen: it inflates one layout, hides groups of rows according to AppFeatures
 * flags and fills the visible text fields from PathConfig version strings. It has no selectable
 * options, so optionCount is 0 and it never calls bindOptions; the inherited onClick loop can
 * match nothing.
 */
package com.jaltedor.ecgtab.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltedor.ecgtab.AppConfig.PathConfig;
import com.jaltedor.ecgtab.ECG_Main_Activity;
import com.jaltedor.ecgtab.R;
import com.jaltedor.ecgtab.config.AppFeatures;

public class AboutSelectionFragment extends AbstractSelectionFragment {

    public AboutSelectionFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Zero options means the base onClick loop never matches a clicked view.
        optionCount = 0;
        rootView = inflater.inflate(R.layout.fragment_selection_about, container, false);
        // With app info hidden, the name, model and version rows are removed together with their
        // gap views.
        if (!AppFeatures.DisplayFlags.showAppInfo) {
            rootView.findViewById(R.id.layout_about_name_app).setVisibility(View.GONE);
            rootView.findViewById(R.id.layout_about_model_app).setVisibility(View.GONE);
            rootView.findViewById(R.id.view_gap_about_model_app).setVisibility(View.GONE);
            rootView.findViewById(R.id.layout_about_version_full).setVisibility(View.GONE);
            rootView.findViewById(R.id.view_gap_about_version_full).setVisibility(View.GONE);
            rootView.findViewById(R.id.layout_about_version_release).setVisibility(View.GONE);
            rootView.findViewById(R.id.view_gap_about_version_release).setVisibility(View.GONE);
            rootView.findViewById(R.id.view_gap_about_version_app).setVisibility(View.GONE);
        } else {
            ((TextView)rootView.findViewById(R.id.tv_about_name_app)).setText(ECG_Main_Activity.appName);
            ((TextView)rootView.findViewById(R.id.tv_about_model_app)).setText("AN-ECG");
            ((TextView)rootView.findViewById(R.id.tv_about_version_full)).setText("V" + PathConfig.appVersion);
            String full = PathConfig.appVersion;
            // The release label is the text before the first dot, so an appVersion of "2.1.5"
            // gives "V2". appVersion must contain a dot, because indexOf returns -1 otherwise and
            // substring then throws.
            String release = "V" + full.substring(0, full.indexOf("."));
            ((TextView)rootView.findViewById(R.id.tv_about_version_release)).setText(release);
        }
        // Only the visibility depends on this flag; the analysis text is still set further down in
        // every case.
        if (!AppFeatures.ClientConfig.analysisEnabled) {
            rootView.findViewById(R.id.view_gap_about_version_analysis).setVisibility(View.GONE);
            rootView.findViewById(R.id.layout_about_version_analysis).setVisibility(View.GONE);
        }
        ((TextView)rootView.findViewById(R.id.tv_about_version_app)).setText(PathConfig.appVersion + PathConfig.appVersionSuffix);

        // The ecgNet row needs two flags: it is shown only when both networking and ecgNet are
        // enabled.
        if (!AppFeatures.ClientConfig.networkEnabled) {
            rootView.findViewById(R.id.view_gap_about_version_network).setVisibility(View.GONE);
            rootView.findViewById(R.id.layout_about_version_network).setVisibility(View.GONE);
            rootView.findViewById(R.id.view_gap_about_version_ecgnet).setVisibility(View.GONE);
            rootView.findViewById(R.id.layout_about_version_ecgnet).setVisibility(View.GONE);
        } else {
            // Networking is on here, so only the ecgNet flag decides whether its row stays.
            if (!AppFeatures.ClientConfig.ecgNetEnabled) {
                rootView.findViewById(R.id.view_gap_about_version_ecgnet).setVisibility(View.GONE);
                rootView.findViewById(R.id.layout_about_version_ecgnet).setVisibility(View.GONE);
            } else {
                ((TextView)rootView.findViewById(R.id.tv_about_version_ecgnet)).setText(PathConfig.ecgNetVersion);
            }
        }
        ((TextView)rootView.findViewById(R.id.tv_about_version_analysis)).setText(PathConfig.analysisVersion);
        ((TextView)rootView.findViewById(R.id.tv_about_version_standard_format)).setText(PathConfig.standardFormatVersion);
        ((TextView)rootView.findViewById(R.id.tv_about_version_network)).setText(PathConfig.networkVersion);
        return rootView;
    }

}
