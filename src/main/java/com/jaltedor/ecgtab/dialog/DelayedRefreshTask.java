/*
 * Runnable that re-queries the owning export dialog's worklist when run, but only while that
 * dialog's selected index is 0.
 */
package com.jaltedor.ecgtab.dialog;

class DelayedRefreshTask implements Runnable {
    final ExportDialogFragment owner;

    DelayedRefreshTask(ExportDialogFragment owner) {
        this.owner = owner;
    }

    public void run() {
        if (this.owner.selectedIndex == 0) {
            this.owner.queryWorklist();
        }

    }
}
