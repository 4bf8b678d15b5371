/*
 * Handles taps on a flat list that shows a tree outline, where outlineItems holds the visible
 * nodes in order, each with a depth. A tap on a leaf selects its name as the template, and a quick
 * second tap on the same leaf appends that name to resultEdit. A tap on a branch clears the
 * template and records the position and view. In both cases the tapped node then toggles:
 * expanding inserts its direct children just after it, collapsing removes the deeper rows that
 * follow it, and the adapter is told the list changed.
 */
package com.jaltedor.ecgtab.activity;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

class ReAnalysisItemClickListener implements AdapterView.OnItemClickListener {
    final ReAnalysisActivity activity;

    ReAnalysisItemClickListener(ReAnalysisActivity reAnalysisActivity) {
        this.activity = reAnalysisActivity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        ReAnalysisActivity.OutlineNode outlineNode = (ReAnalysisActivity.OutlineNode) this.activity.outlineItems.get(position);
        if (!outlineNode.hasChildren) {
            ReAnalysisActivity.selectedTemplate = outlineNode.name;
            if (this.activity.outlineAdapter != null) {
                // A second click on the same item within 500 ms appends its text
                if (!this.activity.doubleTapPending || this.activity.outlineAdapter.selectedPosition != position || System.currentTimeMillis() - this.activity.lastEventTime >= 500) {
                    this.activity.lastEventTime = System.currentTimeMillis();
                    this.activity.doubleTapPending = true;
                } else {
                    this.activity.doubleTapPending = false;
                    String text = this.activity.resultEdit.getText().toString();
                    // A newline is added only when the text is not empty and does not already end
                    // in one, so "abc" becomes "abc\n" followed by the template and "\n".
                    if (text.length() > 0 && (text.length() <= 0 || !text.substring(text.length() - 1).equalsIgnoreCase("\n"))) {
                        text = text + "\n";
                    }
                    this.activity.resultEdit.setText(text + ReAnalysisActivity.selectedTemplate + "\n");
                }
                this.activity.outlineAdapter.selectedPosition = position;
            }
        } else {
            ReAnalysisActivity.selectedTemplate = "";
            this.activity.selectedItemPosition = position;
            this.activity.selectedView = view;
        }
        if (!outlineNode.expanded) {
            outlineNode.expanded = true;
            // Children get depth + 1 and start collapsed, so grandchildren appear only when their
            // own parent is tapped.
            int childDepth = outlineNode.depth + 1;
            int size = outlineNode.children.size();
            for (int i = 0; i < size; i++) {
                ReAnalysisActivity.OutlineNode child = (ReAnalysisActivity.OutlineNode) outlineNode.children.get(i);
                child.depth = childDepth;
                child.expanded = false;
                this.activity.outlineItems.add(position + i + 1, child);
            }
        } else if (outlineNode.expanded) {
            outlineNode.expanded = false;
            List collapsed = new ArrayList();
            // Rows are gathered until one has a depth no greater than the node's. With the node at
            // depth 0 followed by depths 1, 2, 1, 0, the three deeper rows go, including an
            // expanded grandchild.
            for (int i = position + 1; i < this.activity.outlineItems.size(); i++) {
                if (outlineNode.depth >= ((ReAnalysisActivity.OutlineNode) this.activity.outlineItems.get(i)).depth) {
                    break;
                }
                collapsed.add((ReAnalysisActivity.OutlineNode) this.activity.outlineItems.get(i));
            }
            this.activity.outlineItems.removeAll(collapsed);
        }
        this.activity.outlineAdapter.notifyDataSetChanged();
    }
}
